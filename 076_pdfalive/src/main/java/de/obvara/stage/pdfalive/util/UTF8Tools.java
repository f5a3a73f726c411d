/*
 * Checks whether a byte array, or a COSName's bytes, is well-formed UTF-8 by walking each sequence
 * from its lead byte and rejecting truncated, overlong, surrogate and out-of-range forms.
 */
package de.obvara.stage.pdfalive.util;

import de.obvara.pdf.cos.COSName;

public class UTF8Tools {

	public static boolean isWellformed(byte[] bytes) {
		int length = bytes.length;
		for (int i = 0; i < length;) {
			int byte1 = bytes[i++] & 0xFF;
			if (byte1 <= 0x7F) {
				continue;
			} else if (byte1 < 0xC2 || byte1 > 0xF4) {
				return false;
			} else if (i >= length) {
				return false;
			}
			int byte2 = bytes[i++] & 0xFF;
			if (byte2 < 0x80 || byte2 > 0xBF) {
				return false;
			} else if (byte1 <= 0xDF) {
				continue;
			} else if (i >= length) {
				return false;
			}
			int byte3 = bytes[i++] & 0xFF;
			if (byte3 < 0x80 || byte3 > 0xBF) {
				return false;
			} else if (byte1 <= 0xEF) {
				// E0 needs a second byte of at least A0 to avoid overlong forms, and ED above 9F
				// would encode surrogates.
				if (byte1 == 0xE0 && byte2 < 0xA0 || byte1 == 0xED && byte2 > 0x9F) {
					return false;
				}
				continue;
			} else if (i >= length) {
				return false;
			}
			int byte4 = bytes[i++] & 0xFF;
			if (byte4 < 0x80 || byte4 > 0xBF) {
				return false;
			} else if (byte1 == 0xF0 && byte2 < 0x90 || byte1 == 0xF4 && byte2 > 0x8F) {
				return false;
			}
		}
		return true;
	}

	public static boolean isWellformed(COSName name) {
		return isWellformed(name.byteValue());
	}

	private UTF8Tools() {
	}

}
