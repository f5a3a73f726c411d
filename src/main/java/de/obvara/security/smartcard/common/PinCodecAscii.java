/*
 * Encodes a PIN as one byte per character into a block as long as the maximum character count, the
 * fourth argument passed to the superclass.
 */
package de.obvara.security.smartcard.common;

/**
 * A PIN as ASCII characters, padded (default 0xFF) to the maximum length.
 */
public class PinCodecAscii extends CommonPinCodec {

	public PinCodecAscii(int minCharacters, int maxCharacters) {
		this(0xFF, minCharacters, maxCharacters);
	}

	public PinCodecAscii(int padByte, int minCharacters, int maxCharacters) {
		super(padByte, minCharacters, maxCharacters, maxCharacters);
	}

	@Override
	protected void encodePin(char[] pin, byte[] block) {
		for (int i = 0; i < pin.length; i++) {
			// The cast keeps only the low 8 bits of each char; the PIN must not be longer than the
			// block or the index runs past it.
			block[i] = (byte) pin[i];
		}
	}

	public int getFormatFormat() {
		return 2;
	}

	public String getType() {
		return "Ascii";
	}

}
