/*
 * An immutable snapshot of a reader's event-state bit mask plus the ATR of the card present. The
 * ATR is copied in the constructor and again by each getAtr, so a shared instance such as UNAWARE
 * cannot be changed by callers. Each is* method tests a single bit, so several can be true at
 * once: 0x0120 is both present and in use.
 */
package de.obvara.security.smartcard.pcsc;

/**
 * The state of a card reader as SCardGetStatusChange reports it (SCARD_STATE_* flags), with
 * the ATR of the card present.
 */
public class PCSCCardReaderState {

	static public final int STATE_UNAWARE = 0x0000;
	static public final int STATE_IGNORE = 0x0001;
	static public final int STATE_CHANGED = 0x0002;
	static public final int STATE_UNKNOWN = 0x0004;
	static public final int STATE_UNAVAILABLE = 0x0008;
	static public final int STATE_EMPTY = 0x0010;
	static public final int STATE_PRESENT = 0x0020;
	static public final int STATE_ATRMATCH = 0x0040;
	static public final int STATE_EXCLUSIVE = 0x0080;
	static public final int STATE_INUSE = 0x0100;
	static public final int STATE_MUTE = 0x0200;

	/**
	 * Nothing known about the reader yet.
	 */
	static public final PCSCCardReaderState UNAWARE = new PCSCCardReaderState(STATE_UNAWARE, null);

	private final int eventState;

	private final byte[] atr;

	/**
	 * atr may be null when no card ATR is known; getAtr then returns null.
	 */
	public PCSCCardReaderState(int eventState, byte[] atr) {
		super();
		this.eventState = eventState;
		this.atr = atr == null ? null : atr.clone();
	}

	public byte[] getAtr() {
		return atr == null ? null : atr.clone();
	}

	public int getEventState() {
		return eventState;
	}

	public boolean isEmpty() {
		return (eventState & STATE_EMPTY) != 0;
	}

	public boolean isExclusive() {
		return (eventState & STATE_EXCLUSIVE) != 0;
	}

	public boolean isInUse() {
		return (eventState & STATE_INUSE) != 0;
	}

	public boolean isPresent() {
		return (eventState & STATE_PRESENT) != 0;
	}

	@Override
	public String toString() {
		// The mask is printed as four hex digits, for example 0x0022 for present and changed.
		return String.format("reader state 0x%04X", eventState);
	}

}
