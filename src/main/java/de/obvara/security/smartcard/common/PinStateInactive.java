package de.obvara.security.smartcard.common;

/**
 * The PIN is not activated yet; it can only be initialised.
 */
public class PinStateInactive extends PinState {

	public PinStateInactive() {
		super();
	}

	@Override
	public String getId() {
		return "inactive";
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
		return true;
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
