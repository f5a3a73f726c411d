package de.obvara.tools.file;

import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Guesses the kind of data from its first bytes ("magic numbers").
 */
public class MagicFileNumberTest {

	private static final int TEXT_TEST_LENGTH = 1024;

	/**
	 * Magic numbers (as ISO-8859-1 strings) and their file suffix.
	 */
	private static final String[][] MAGIC = { { "%PDF", "pdf" },
			{ "PK\u0003\u0004", "zip" }, { "\u0089PNG\r\n\u001a\n", "png" },
			{ "\u00ff\u00d8\u00ff", "jpg" }, { "GIF87a", "gif" }, { "GIF89a", "gif" },
			{ "II*\u0000", "tif" }, { "MM\u0000*", "tif" }, { "BM", "bmp" },
			{ "<?xml", "xml" }, { "\u00ef\u00bb\u00bf<?xml", "xml" },
			{ "\u00d0\u00cf\u0011\u00e0\u00a1\u00b1\u001a\u00e1", "doc" },
			{ "-----BEGIN CERTIFICATE", "pem" }, { "{\\rtf", "rtf" } };

	private static byte[] readStart(IRandomAccess ra, int length) throws IOException {
		ra.seek(0);
		byte[] buffer = new byte[length];
		int size = 0;
		while (size < length) {
			int read = ra.read(buffer, size, length - size);
			if (read < 0) {
				break;
			}
			size += read;
		}
		ra.seek(0);
		byte[] result = new byte[size];
		System.arraycopy(buffer, 0, result, 0, size);
		return result;
	}

	/**
	 * The file suffix (without dot) for the magic number the data starts
	 * with, <code>null</code> if none is known. Reads from the start and
	 * leaves the offset at 0.
	 */
	public static String guessFileSuffix(IRandomAccess ra) throws IOException {
		String start = new String(readStart(ra, 32), StandardCharsets.ISO_8859_1);
		for (String[] magic : MAGIC) {
			if (start.startsWith(magic[0])) {
				return magic[1];
			}
		}
		return null;
	}

	/**
	 * <code>true</code> if the first bytes contain no control characters
	 * other than tab, line feed, form feed and carriage return. Reads from the
	 * start and leaves the offset at 0.
	 */
	public static boolean isText(IRandomAccess ra) throws IOException {
		byte[] bytes = readStart(ra, TEXT_TEST_LENGTH);
		for (byte b : bytes) {
			int c = b & 0xff;
			if ((c < 0x20 && c != '\t' && c != '\n' && c != '\f' && c != '\r') || c == 0x7f) {
				return false;
			}
		}
		return true;
	}

	private MagicFileNumberTest() {
	}

}
