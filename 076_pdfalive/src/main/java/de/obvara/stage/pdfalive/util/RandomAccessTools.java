package de.obvara.stage.pdfalive.util;

import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;

public class RandomAccessTools {

	private static final byte CR = 0x0D;

	private static final byte LF = 0x0A;

	/**
	 * Read from <code>ra</code> in an eager way trying hard to read
	 * <code>buffer.length</code> bytes. Return <code>-1</code> only if the end
	 * of stream is hit before a single byte could be read.
	 * 
	 * @param ra
	 *            the random access to read from
	 * @param buffer
	 *            the buffer to read data into
	 * @return the number of bytes written in buffer.
	 * @exception IOException
	 *                an IO error occurred.
	 */
	public static int readEagerly(IRandomAccess ra, byte[] buffer) throws IOException {
		return readEagerly(ra, buffer, 0, buffer.length);
	}

	/**
	 * Read from <code>ra</code> in an eager way trying hard to read
	 * <code>length</code> bytes into the array <code>buffer</code>. Return
	 * <code>-1</code> only if the end of stream is hit before a single byte
	 * could be read.
	 * 
	 * @param ra
	 *            the random access to read from
	 * @param buffer
	 *            the buffer to read data into
	 * @param offset
	 *            the position in the buffer at which data should be written
	 * @param length
	 *            number of bytes to read
	 * @return the number of bytes written in buffer.
	 * @exception IOException
	 *                an IO error occurred.
	 */
	public static int readEagerly(IRandomAccess ra, byte[] buffer, int offset, int length) throws IOException {
		// Keeps reading after short reads until length bytes arrive or the stream ends; a length
		// of 0 returns 0 without reading.
		int size = 0;
		while (size < length) {
			int read = ra.read(buffer, offset + size, length - size);
			if (read < 0) {
				// A partial read before end of stream returns the count rather than -1.
				return ((size == 0) ? -1 : size);
			}
			size += read;
		}
		return size;
	}

	/**
	 * Skip the EOL markers at the filepointer.
	 * 
	 * @param ra
	 *            the random access to read from
	 * @return the number of eol markers read
	 */
	public static int readEOLMarkers(IRandomAccess ra) throws IOException {
		int result = 0;
		boolean omitLF = false;
		while (true) {
			int b = ra.read();
			switch (b) {
			// CR is counted at once; a directly following LF is then skipped, so CR LF counts as
			// one marker. For example, "\r\n\n" gives 2 and "\r\r" gives 2.
			case CR:
				result++;
				omitLF = true;
				break;
			case LF:
				if (omitLF) {
					// this is the second part of the pair CR/LF which was
					// dealt with in CR
					omitLF = false;
				} else {
					result++;
				}
				break;
			default:
				// this includes -1 == end of stream
				if (b != -1) {
					// put back the last read char
					ra.seekBy(-1);
				}
				return result;
			}
		}
	}

	private RandomAccessTools() {
	}

}
