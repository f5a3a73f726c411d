package de.obvara.security.smartcard.common;

/**
 * A locked PIN state. A PIN in this state can be neither verified nor changed.
 * 
 */
public class PinStateLocked extends PinState {

	private final boolean resettable;

	/**
	 * Defaults to resettable.
	 */
	public PinStateLocked() {
		this(true);
	}

	public PinStateLocked(boolean resettable) {
		super();
		this.resettable = resettable;
	}

	@Override
	public String getId() {
		return "locked";
	}

	@Override
	public int getRetries() {
		// Always zero, so PinTools labels a locked PIN with the "none" retries text.
		return 0;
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
		return resettable;
	}

	@Override
	public boolean isVerifiable() {
		return false;
	}
}
