/*
 * Checks the PIN block codecs: each test builds a codec from a minimum character count and a block
 * size, then encodes a char array and either compares the bytes or expects
 * IllegalArgumentException. The clone test shows that limits changed on a clone do not reach the
 * original.
 */
package de.obvara.security.smartcard.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * PIN blocks of the codecs and their length and digit checks.
 */
class PinCodecTest {

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	@Test
	void encodings() {
		// The six ASCII digits fill the first six bytes of the eight-byte block, and the two bytes
		// left over are padded with FF.
		assertArrayEquals(hex("313233343536FFFF"),
				new PinCodecAscii(6, 8).encode("123456".toCharArray()));
		// BCD packs two digits into each byte, so five digits take three bytes and the last nibble
		// is the F filler.
		assertArrayEquals(hex("12345F"), new PinCodecBcd(4, 6).encode("12345".toCharArray()));
		// Format 2 begins with control nibble 2 and length nibble 6, then the digits, then F
		// nibbles up to eight bytes. The template is the same block for length 0 with no digits.
		assertArrayEquals(hex("26123456FFFFFFFF"),
				new PinCodecFormat2(6, 12).encode("123456".toCharArray()));
		assertArrayEquals(hex("20FFFFFFFFFFFFFF"), new PinCodecFormat2(6, 12).getTemplate());
	}

	@Test
	void clonedCodecKeepsItsOwnLimits() {
		CommonPinCodec codec = new PinCodecAscii(6, 8);
		CommonPinCodec transport = (CommonPinCodec) codec.clone();
		transport.setMinCharacters(5);
		transport.setBlockSize(6);
		assertArrayEquals(hex("3132333435FF"), transport.encode("12345".toCharArray()));
		assertEquals(6, codec.getMinCharacters());
		// The original still requires six characters, so five are rejected.
		assertThrows(IllegalArgumentException.class, () -> codec.encode("12345".toCharArray()));
	}

	@Test
	void rejectsWrongLengthOrCharacters() {
		// Nine characters exceed the block size of eight.
		assertThrows(IllegalArgumentException.class,
				() -> new PinCodecAscii(6, 8).encode("123456789".toCharArray()));
		assertThrows(IllegalArgumentException.class,
				() -> new PinCodecBcd(4, 6).encode("12a4".toCharArray()));
		assertThrows(IllegalArgumentException.class,
				() -> new PinCodecFormat2(4, 12).encode(null));
	}

}
