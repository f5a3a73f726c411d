package de.obvara.tools.collection;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Helpers for byte arrays.
 */
public class ByteArrayTools {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * <code>first</code> followed by <code>second</code>.
	 */
	public static byte[] concat(byte[] first, byte[] second) {
		byte[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * A copy of <code>length</code> bytes from <code>offset</code>.
	 */
	public static byte[] copy(byte[] bytes, int offset, int length) {
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}

	/**
	 * <code>length</code> bytes from a secure random generator.
	 */
	public static byte[] createRandomBytes(int length) {
		byte[] result = new byte[length];
		RANDOM.nextBytes(result);
		return result;
	}

	/**
	 * The index in <code>bytes</code> where the pattern (
	 * <code>patternLength</code> bytes of <code>pattern</code> from
	 * <code>patternOffset</code>) first occurs within the region of
	 * <code>length</code> bytes from <code>offset</code>, searching from
	 * <code>offset + start</code>; -1 if it does not occur.
	 */
	public static int indexOf(byte[] bytes, int offset, int length, byte[] pattern,
			int patternOffset, int patternLength, int start) {
		int end = offset + length - patternLength;
		outer: for (int i = offset + start; i <= end; i++) {
			for (int j = 0; j < patternLength; j++) {
				if (bytes[i + j] != pattern[patternOffset + j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * <code>true</code> if <code>bytes</code> begins with <code>prefix</code>.
	 */
	public static boolean startsWith(byte[] bytes, byte[] prefix) {
		if (bytes == null || prefix == null || bytes.length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (bytes[i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The lowest <code>length</code> bytes of <code>value</code>, most
	 * significant first.
	 */
	public static byte[] toBigEndianArray(int value, int length) {
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[length - 1 - i] = (byte) (value >>> (8 * i));
		}
		return result;
	}

	/**
	 * The signed number in <code>length</code> bytes from <code>offset</code>,
	 * most significant first (the first byte carries the sign).
	 */
	public static int toBigEndianInt(byte[] bytes, int offset, int length) {
		if (length == 0) {
			return 0;
		}
		int result = bytes[offset];
		for (int i = 1; i < length; i++) {
			result = (result << 8) | (bytes[offset + i] & 0xff);
		}
		return result;
	}

	/**
	 * The unsigned number in <code>length</code> bytes from
	 * <code>offset</code>, most significant first.
	 */
	public static int toBigEndianIntUnsigned(byte[] bytes, int offset, int length) {
		int result = 0;
		for (int i = 0; i < length; i++) {
			result = (result << 8) | (bytes[offset + i] & 0xff);
		}
		return result;
	}

	/**
	 * The magnitude of <code>value</code> as unsigned bytes (no leading sign
	 * byte), most significant first.
	 */
	public static byte[] toByteArray(BigInteger value) {
		byte[] bytes = value.toByteArray();
		if (bytes.length > 1 && bytes[0] == 0) {
			return Arrays.copyOfRange(bytes, 1, bytes.length);
		}
		return bytes;
	}

	/**
	 * The lowest <code>length</code> bytes of <code>value</code>, least
	 * significant first.
	 */
	public static byte[] toLittleEndianArray(int value, int length) {
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = (byte) (value >>> (8 * i));
		}
		return result;
	}

	/**
	 * The signed number in <code>length</code> bytes from <code>offset</code>,
	 * least significant first (the last byte carries the sign).
	 */
	public static int toLittleEndianInt(byte[] bytes, int offset, int length) {
		if (length == 0) {
			return 0;
		}
		int result = bytes[offset + length - 1];
		for (int i = length - 2; i >= 0; i--) {
			result = (result << 8) | (bytes[offset + i] & 0xff);
		}
		return result;
	}

	/**
	 * The unsigned number in <code>length</code> bytes from
	 * <code>offset</code>, least significant first.
	 */
	public static int toLittleEndianIntUnsigned(byte[] bytes, int offset, int length) {
		int result = 0;
		for (int i = length - 1; i >= 0; i--) {
			result = (result << 8) | (bytes[offset + i] & 0xff);
		}
		return result;
	}

	/**
	 * The unsigned number in <code>length</code> bytes from
	 * <code>offset</code>, least significant first.
	 */
	public static int toLittleEndianInteger(byte[] bytes, int offset, int length) {
		return toLittleEndianIntUnsigned(bytes, offset, length);
	}

	private ByteArrayTools() {
	}

}
