/*
 * Writes the PIN into an 8-byte block prepared by the superclass, putting control and length in
 * byte 0 and digits from nibble 2 on. The PIN pad getters describe the same layout: PIN at
 * position 1, a 4-bit length at position 4.
 */
package de.obvara.security.smartcard.common;

/**
 * An ISO 9564 format 2 PIN block: 8 bytes, first nibble 2, second the PIN length, then the
 * PIN digits in BCD, padded with F.
 */
public class PinCodecFormat2 extends CommonPinCodec {

	public PinCodecFormat2(int minCharacters, int maxCharacters) {
		this(0xFF, minCharacters, maxCharacters);
	}

	public PinCodecFormat2(int padByte, int minCharacters, int maxCharacters) {
		super(padByte, minCharacters, maxCharacters, 8);
	}

	@Override
	protected void encodePin(char[] pin, byte[] block) {
		// The length fills the low nibble, so it fits only PINs of up to 15 digits; 6 digits give
		// 0x26.
		block[0] = (byte) (0x20 | pin.length);
		for (int i = 0; i < pin.length; i++) {
			// Digit i goes to nibble 2+i, and even nibbles are high halves, so PIN 1234 fills
			// bytes 1 and 2 as 12 34. The mask keeps the other half of the byte.
			int pos = 2 + i;
			int shift = (pos % 2 == 0) ? 4 : 0;
			int b = block[pos / 2] & ~(0x0F << shift);
			block[pos / 2] = (byte) (b | (digit(pin[i]) << shift));
		}
	}

	public int getFormatFormat() {
		return 1;
	}

	@Override
	public int getFormatPosition() {
		return 1;
	}

	@Override
	public int getPinBlockPinLengthSize() {
		return 4;
	}

	@Override
	public int getPinLengthPosition() {
		return 4;
	}

	@Override
	public byte[] getTemplate() {
		byte[] block = super.getTemplate();
		// An empty PIN has length 0, so byte 0 holds only the control nibble.
		block[0] = 0x20;
		return block;
	}

	public String getType() {
		return "Format2";
	}

}
