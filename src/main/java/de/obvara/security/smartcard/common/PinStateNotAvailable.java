package de.obvara.security.smartcard.common;

/**
 * The card has no such PIN (or it cannot be reached): nothing can be done with it.
 */
public class PinStateNotAvailable extends PinState {

	public PinStateNotAvailable() {
		super();
	}

	@Override
	public String getId() {
		return "notavailable";
	}

	@Override
	public int getRetries() {
		return -1;
	}

	@Override
	public boolean isChangeable() {
		return false;
	}

	@Override
	public boolean isInitializable() {
		return false;
	}

	@Override
	public boolean isResettable() {
		return false;
	}

	@Override
	public boolean isVerifiable() {
		return false;
	}

}
