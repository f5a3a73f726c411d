/*
 * Checks that PDSignatureByteRange, built from a /ByteRange array of offset and length pairs over
 * random-access data, streams only the bytes inside those ranges and refuses malformed arrays.
 */
package de.obvara.security.method.pdf.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.tools.randomaccess.RandomAccessByteArray;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The byte range stream covers exactly the ranges of the /ByteRange array.
 */
class PDSignatureByteRangeTest {

	/**
	 * Builds a COSArray of COSInteger values in the given order, so each call reads as offset,
	 * length, offset, length.
	 */
	private static COSArray ranges(long... values) {
		COSArray array = COSArray.create();
		for (long value : values) {
			array.add(COSInteger.create(value));
		}
		return array;
	}

	@Test
	void readsTheRangesAroundTheSignature() throws IOException {
		byte[] data = "head<0000>tail".getBytes(StandardCharsets.US_ASCII);
		RandomAccessByteArray randomAccess = new RandomAccessByteArray(data, true);
		// Ranges 0,4 and 10,4 keep "head" (bytes 0 to 3) and "tail" (bytes 10 to 13) and skip the
		// six bytes "<0000>" between them.
		try (PDSignatureByteRange byteRange = new PDSignatureByteRange(ranges(0, 4, 10, 4), randomAccess)) {
			// The total length is 14, the end of the last range (10 + 4), not the 8 bytes the
			// stream delivers.
			assertEquals(14, byteRange.getTotalLength());
			assertArrayEquals("headtail".getBytes(StandardCharsets.US_ASCII), byteRange.readAllBytes());
			// After readAllBytes the stream is at its end, so a further read returns -1.
			assertEquals(-1, byteRange.read());
		}
	}

	@Test
	void rejectsBrokenRanges() {
		RandomAccessByteArray randomAccess = new RandomAccessByteArray(new byte[10], true);
		// An odd count of entries leaves the last range without its length, and a negative length
		// is refused too, both already in the constructor.
		assertThrows(IllegalArgumentException.class, () -> new PDSignatureByteRange(ranges(0, 4, 10), randomAccess));
		assertThrows(IllegalArgumentException.class, () -> new PDSignatureByteRange(ranges(0, -4), randomAccess));
		// A range reaching past the 10 bytes of data is accepted when built; the failure appears
		// only once the bytes are read.
		PDSignatureByteRange beyondData = new PDSignatureByteRange(ranges(0, 20), randomAccess);
		assertThrows(IOException.class, beyondData::readAllBytes);
	}
}
