/*
 * Tests the Fpdfview getBlock adapter on the Java heap, and that loading a document fails with a
 * LinkageError when the native library can't be linked.
 */
package de.obvara.pdfium;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.nativec.api.CLong;
import de.obvara.nativec.type.NativeBuffer;

import org.junit.jupiter.api.Test;

/**
 * 042 on the Java heap: the getBlock callback serves blocks of the document, and without the
 * native PDFium library every call is refused (rendering is PDFBox's then).
 */
class FpdfviewTest {

	@Test
	void getBlockCopiesTheRequestedBlock() {
		byte[] data = "%PDF-1.7 sample".getBytes();
		Fpdfview.GetBlockAdapter getBlock = new Fpdfview.GetBlockAdapter() {
			@Override
			protected void invoke(long position, byte[] buffer) {
				System.arraycopy(data, (int) position, buffer, 0, buffer.length);
			}
		};
		NativeBuffer buffer = new NativeBuffer(3);
		// Arguments in callback order: an unused first one, the position 1, the buffer, and the
		// size 3; invoke(long, byte[]) copies bytes 1 to 3 of data, "PDF", into the buffer.
		Object result = getBlock.invoke(new Object[] { null, new CLong(1), buffer, new CLong(3) });
		assertEquals(-1, result);
		assertArrayEquals("PDF".getBytes(), buffer.getBytes());
		assertEquals(getBlock, getBlock.getNativeCallback());
	}

	@Test
	void callsAreRefusedWithoutTheNativeLibrary() {
		Throwable refused = assertThrows(LinkageError.class, () -> Fpdfview.loadDocument(new byte[10], null));
		// Either error is accepted: UnsatisfiedLinkError when linking fails now, and
		// NoClassDefFoundError when the class already failed to initialize.
		assertTrue(refused instanceof UnsatisfiedLinkError || refused instanceof NoClassDefFoundError, refused.toString());
	}
}
