/*
 * A PIN state with id "npa-qsig" that reports all four capabilities as available (verify, change,
 * initialize, reset) and returns the retry count given at construction.
 */
package de.obvara.security.smartcard.common;

/**
 * The PIN of a German NPA QSIG in not persistent state.
 * 
 */
public class PinStateNPAQSig extends PinState {

	private final int retries;

	public PinStateNPAQSig(int retries) {
		super();
		this.retries = retries;
	}

	@Override
	public String getId() {
		return "npa-qsig";
	}

	@Override
	public int getRetries() {
		return retries;
	}

	@Override
	public boolean isChangeable() {
		return true;
	}

	@Override
	public boolean isInitializable() {
		return true;
	}

	@Override
	public boolean isResettable() {
		return true;
	}

	@Override
	public boolean isVerifiable() {
		return true;
	}
}
