package de.obvara.security.smartcard.common;

/**
 * The PIN still holds its transport value: it must be initialised (set from the transport PIN) before use.
 */
public class PinStateTransport extends PinState {

	public PinStateTransport() {
		super();
	}

	@Override
	public String getId() {
		return "transport";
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
