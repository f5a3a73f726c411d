/*
 * Checked exception that carries a card status word as two separate values, sw1 and sw2, which
 * getSw joins into one int; the message and cause constructors keep the default status.
 */
package de.obvara.security.smartcard.model.app;

/**
 * This is a base class for all exceptions thrown by card applications.
 * 
 */
public class CardApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Default status used when a constructor without sw values runs, so getSw then yields 0x6f00.
	 */
	private int sw1 = 0x6f;

	private int sw2 = 00;

	public CardApplicationException(int sw1, int sw2) {
		super();
		this.sw1 = sw1;
		this.sw2 = sw2;
	}

	public CardApplicationException(int sw1, int sw2, String message) {
		super(message);
		this.sw1 = sw1;
		this.sw2 = sw2;
	}

	public CardApplicationException(String message) {
		super(message);
	}

	public CardApplicationException(String message, Throwable e) {
		super(message, e);
	}

	public CardApplicationException(Throwable e) {
		// The cause's localized message becomes this exception's message, so e must not be null.
		super(e.getLocalizedMessage(), e);
	}

	public int getSw() {
		// Shifts sw1 into the high byte and adds sw2: sw1 0x63 with sw2 0xC2 gives 0x63C2; sw2
		// must stay within 0..0xFF.
		return (sw1 << 8) + sw2;
	}

	public int getSw1() {
		return sw1;
	}

	public int getSw2() {
		return sw2;
	}

	public void setSw1(int sw1) {
		this.sw1 = sw1;
	}

	public void setSw2(int sw2) {
		this.sw2 = sw2;
	}

}
