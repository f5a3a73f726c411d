package de.obvara.security.smartcard.common;

/**
 * The state of a PIN on a card: what may be done with it and how many tries are left.
 * Subclasses name one state each (active, transport, locked, ...).
 */
public abstract class PinState {

	/**
	 * The id used in message keys, for example "locked".
	 */
	public abstract String getId();

	/**
	 * Tries left; negative when unknown.
	 */
	public abstract int getRetries();

	public abstract boolean isChangeable();

	public abstract boolean isInitializable();

	public abstract boolean isResettable();

	public abstract boolean isVerifiable();

	@Override
	public String toString() {
		return "PinState " + getId() + " (retries " + getRetries() + ")";
	}

}
