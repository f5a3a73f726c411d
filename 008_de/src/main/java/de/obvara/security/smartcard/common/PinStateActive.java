/*
 * A PIN state with id "active" that can be verified and changed but never initialized. It reports
 * the retry count given at construction.
 */
package de.obvara.security.smartcard.common;

/**
 * An active PIN.
 * 
 */
public class PinStateActive extends PinState {

	private final int retries;

	private final boolean resettable;

	/**
	 * Resettable by default. The retry count is stored as given, with no range check.
	 */
	public PinStateActive(int retries) {
		this(retries, true);
	}

	public PinStateActive(int retries, boolean resettable) {
		super();
		this.retries = retries;
		this.resettable = resettable;
	}

	@Override
	public String getId() {
		return "active";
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
		return false;
	}

	@Override
	public boolean isResettable() {
		return resettable;
	}

	@Override
	public boolean isVerifiable() {
		return true;
	}
}
