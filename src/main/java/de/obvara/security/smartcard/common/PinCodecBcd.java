package de.obvara.security.smartcard.common;

/**
 * A PIN as BCD digits, two a byte, padded with the pad nibble (default F).
 */
public class PinCodecBcd extends CommonPinCodec {

	public PinCodecBcd(int minCharacters, int maxCharacters) {
		this(0xFF, minCharacters, maxCharacters);
	}

	public PinCodecBcd(int padByte, int minCharacters, int maxCharacters) {
		super(padByte, minCharacters, maxCharacters, (maxCharacters + 1) / 2);
	}

	@Override
	protected void encodePin(char[] pin, byte[] block) {
		for (int i = 0; i < pin.length; i++) {
			int shift = (i % 2 == 0) ? 4 : 0;
			int b = block[i / 2] & ~(0x0F << shift);
			block[i / 2] = (byte) (b | (digit(pin[i]) << shift));
		}
	}

	public int getFormatFormat() {
		return 1;
	}

	public String getType() {
		return "BCD";
	}

}
