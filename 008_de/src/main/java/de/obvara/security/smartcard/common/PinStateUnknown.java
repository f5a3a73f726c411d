/*
 * A PIN state with id "unknown" that still allows verifying and changing but not initializing. It
 * is resettable by default.
 */
package de.obvara.security.smartcard.common;

/**
 * An unknown PIN state.
 * 
 */
public class PinStateUnknown extends PinState {

	private final boolean resettable;

	public PinStateUnknown() {
		this(true);
	}

	public PinStateUnknown(boolean resettable) {
		super();
		this.resettable = resettable;
	}

	@Override
	public String getId() {
		return "unknown";
	}

	@Override
	public int getRetries() {
		// A negative count marks the retries as unknown; PinTools picks its "unknown" label for
		// any value below zero.
		return -1;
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
