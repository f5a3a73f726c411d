package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSObject;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes a PDF signature covers, read as one stream: the ranges of the signature's /ByteRange
 * array (pairs of offset and length) taken from the document data one after the other. Reading
 * moves the position of the data; closing the stream leaves the data open.
 */
public class PDSignatureByteRange extends InputStream {

	private final COSArray byteRange;

	private final IRandomAccess data;

	private final long[] offsets;

	private final long[] lengths;

	private int range;

	private long positionInRange;

	/**
	 * @throws IllegalArgumentException
	 *             if the array is no list of offset/length integer pairs
	 */
	public PDSignatureByteRange(COSArray byteRange, IRandomAccess data) {
		super();
		this.byteRange = byteRange;
		this.data = data;
		if (byteRange.size() % 2 != 0) {
			throw new IllegalArgumentException("byte range must hold offset/length pairs");
		}
		int count = byteRange.size() / 2;
		offsets = new long[count];
		lengths = new long[count];
		for (int i = 0; i < count; i++) {
			offsets[i] = value(byteRange.get(2 * i));
			lengths[i] = value(byteRange.get(2 * i + 1));
			if (offsets[i] < 0 || lengths[i] < 0) {
				throw new IllegalArgumentException("negative byte range value");
			}
		}
	}

	private static long value(COSObject object) {
		COSInteger integer = object == null ? null : object.asInteger();
		if (integer == null) {
			throw new IllegalArgumentException("byte range value is no integer: " + object);
		}
		return integer.longValue();
	}

	@Override
	public int available() {
		return (int) Math.min(Integer.MAX_VALUE, getRemaining());
	}

	public COSArray cosGetObject() {
		return byteRange;
	}

	private long getRemaining() {
		if (range >= lengths.length) {
			return 0;
		}
		long remaining = lengths[range] - positionInRange;
		for (int i = range + 1; i < lengths.length; i++) {
			remaining += lengths[i];
		}
		return remaining;
	}

	/**
	 * The size of the data the byte range spans, the gap of the signature value included: the end
	 * of the last range (a revision signed as a whole has this size).
	 */
	public long getTotalLength() {
		long total = 0;
		for (int i = 0; i < offsets.length; i++) {
			total = Math.max(total, offsets[i] + lengths[i]);
		}
		return total;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int count = read(one, 0, 1);
		return count <= 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int start, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		while (range < lengths.length && positionInRange >= lengths[range]) {
			range++;
			positionInRange = 0;
		}
		if (range >= lengths.length) {
			return -1;
		}
		int count = (int) Math.min(len, lengths[range] - positionInRange);
		data.seek(offsets[range] + positionInRange);
		int read = data.read(buffer, start, count);
		if (read <= 0) {
			throw new IOException("byte range exceeds the document data");
		}
		positionInRange += read;
		return read;
	}
}
