package de.obvara.security.smartcard.model.app;

/**
 * The card answered a command with an error status word (SW1 SW2).
 */
public class CardStatusCodeException extends CardApplicationException {

	private static final long serialVersionUID = 1L;

	private final int sw1;

	private final int sw2;

	public CardStatusCodeException(int sw1, int sw2) {
		this(sw1, sw2, null);
	}

	public CardStatusCodeException(int sw1, int sw2, String message) {
		super(String.format("card status %02X%02X", sw1 & 0xFF, sw2 & 0xFF)
				+ (message == null ? "" : " (" + message + ")"));
		this.sw1 = sw1 & 0xFF;
		this.sw2 = sw2 & 0xFF;
	}

	/**
	 * SW1 and SW2 as one number, for example 0x6982.
	 */
	public int getSw() {
		return (sw1 << 8) | sw2;
	}

	public int getSw1() {
		return sw1;
	}

	public int getSw2() {
		return sw2;
	}

}
