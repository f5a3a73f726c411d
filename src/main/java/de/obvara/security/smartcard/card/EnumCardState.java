package de.obvara.security.smartcard.card;

/**
 * The state of a card or card terminal.
 */
public enum EnumCardState {

	/** The card was removed or the terminal is gone. */
	INVALID,
	/** The terminal holds no card. */
	UNAVAILABLE,
	/** A card is present, nobody is connected. */
	NOT_CONNECTED,
	/** Connected, others may connect too. */
	CONNECTED_SHARED,
	/** Connected exclusively. */
	CONNECTED_EXCLUSIVE;

	public boolean isConnectedExclusive() {
		return this == CONNECTED_EXCLUSIVE;
	}

	public boolean isConnectedShared() {
		return this == CONNECTED_SHARED;
	}

	public boolean isInvalid() {
		return this == INVALID;
	}

	public boolean isNotConnected() {
		return this == NOT_CONNECTED;
	}

	public boolean isUnavailable() {
		return this == UNAVAILABLE;
	}

	public boolean isValid() {
		return this != INVALID;
	}

}
