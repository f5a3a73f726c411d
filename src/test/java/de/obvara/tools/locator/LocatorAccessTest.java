/*
 * Covers reading, writing and navigating the ILocator types backed by files, byte arrays, strings,
 * streams, viewports, references and transient storage, together with LocatorTools helpers. Data
 * goes out through getOutputStream or getWriter. It comes back through LocatorTools.getString and
 * getBytes, or through an IRandomAccess opened on the locator. Each test works inside its own
 * JUnit temporary directory.
 */
package de.obvara.tools.locator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocatorAccessTest {

	@TempDir
	Path tmp;

	/**
	 * try-with-resources closes the stream, so the write has finished before the caller reads
	 * back.
	 */
	private static void write(ILocator locator, String text) throws IOException {
		try (OutputStream os = locator.getOutputStream()) {
			os.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	void fileLocatorReadWriteAndTree() throws IOException {
		FileLocator root = new FileLocator(tmp.toFile());
		// Children can be named before they exist; writing doc creates the missing sub directory
		// as well.
		ILocator doc = root.getChild("sub").getChild("doc.pdf");
		assertFalse(doc.exists());
		write(doc, "hello");
		assertTrue(doc.exists());
		assertEquals("hello", LocatorTools.getString(doc));
		assertEquals(5, doc.getLength());
		assertEquals("pdf", doc.getType());
		assertEquals(tmp.resolve("sub").toFile().getAbsolutePath(), doc.getParent().getFullName());

		ILocator sub = doc.getParent();
		assertTrue(sub.isDirectory());
		write(sub.getChild("other.txt"), "x");
		// The filter receives parent and name; only names ending in .pdf pass, so other.txt is
		// left out.
		ILocator[] pdfs = sub.listLocators((parent, name) -> name.endsWith(".pdf"));
		assertEquals(1, pdfs.length);
		assertEquals("doc.pdf", pdfs[0].getName());

		// Because doc.pdf exists, makeUnique inserts -1 before the extension, giving doc-1.pdf.
		ILocator unique = LocatorTools.makeUnique(doc);
		assertEquals("doc-1.pdf", unique.getName());
		LocatorTools.copy(doc, unique);
		assertArrayEquals(LocatorTools.getBytes(doc), LocatorTools.getBytes(unique));

		// rename changes both the locator's own name and the file on disk.
		doc.rename("renamed.pdf");
		assertEquals("renamed.pdf", doc.getName());
		assertTrue(new File(tmp.toFile(), "sub/renamed.pdf").exists());

		// sub still holds renamed.pdf, doc-1.pdf and other.txt, and delete removes the directory
		// with them.
		sub.delete();
		assertFalse(tmp.resolve("sub").toFile().exists());
	}

	@Test
	void fileLocatorSynchReadOnlyAndRandomAccess() throws IOException {
		File file = tmp.resolve("k.bin").toFile();
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		FileLocator locator = new FileLocator(file);
		// Growing the file from 3 to 4 bytes makes the locator report itself out of synch; synch
		// clears the flag.
		assertFalse(locator.isOutOfSynch());
		Files.write(file.toPath(), new byte[] { 1, 2, 3, 4 });
		assertTrue(locator.isOutOfSynch());
		locator.synch();
		assertFalse(locator.isOutOfSynch());

		try (IRandomAccess ra = locator.getRandomAccess()) {
			// Mark at offset 2, write 9 there, then read offset 3, which gives 4; reset returns to
			// offset 2, where 9 is now read.
			ra.seek(2);
			ra.mark();
			ra.write(9);
			assertEquals(4, ra.read());
			ra.reset();
			assertEquals(2, ra.getOffset());
			assertEquals(9, ra.read());
		}
		assertArrayEquals(new byte[] { 1, 2, 9, 4 }, Files.readAllBytes(file.toPath()));

		// After setReadOnly, both writing and deleting throw IOException.
		locator.setReadOnly();
		assertThrows(IOException.class, locator::getOutputStream);
		assertThrows(IOException.class, locator::delete);
	}

	@Test
	void byteArrayLocatorNamesContentAndWriteBack() throws IOException {
		// Null content means the locator does not exist yet, and name and type are joined with a
		// dot into decryptedData.bin.
		ByteArrayLocator typed = new ByteArrayLocator(null, "decryptedData", "bin");
		assertEquals("decryptedData.bin", typed.getName());
		assertEquals("bin", typed.getType());
		assertFalse(typed.exists());
		assertThrows(FileNotFoundException.class, typed::getInputStream);
		assertNull(typed.getParent());

		write(typed, "abc");
		assertTrue(typed.exists());
		// Writing marks the in-memory locator out of synch until synch runs; a random-access write
		// of two bytes at offset 3 appends de and sets the flag again.
		assertTrue(typed.isOutOfSynch());
		typed.synch();
		try (IRandomAccess ra = typed.getRandomAccess()) {
			ra.seek(3);
			ra.write(new byte[] { 'd', 'e' }, 0, 2);
		}
		assertEquals("abcde", new String(typed.getBytes(), StandardCharsets.US_ASCII));
		assertTrue(typed.isOutOfSynch());

		// The byte is decoded with the charset set on the locator, here ISO-8859-1, rather than a
		// default.
		ByteArrayLocator latin = new ByteArrayLocator(new byte[] { (byte) 0xe4 }, "t.txt");
		latin.setCharset("ISO-8859-1");
		assertEquals("\u00e4", LocatorTools.getString(latin));
		latin.setReadOnly();
		assertThrows(IOException.class, latin::getOutputStream);
		// getBaseName drops the extension, and a name without a dot has an empty extension.
		assertEquals("t", LocatorTools.getBaseName(latin));
		assertEquals("", LocatorTools.getExtension(new ByteArrayLocator("README")));
	}

	@Test
	void stringStreamViewportAndTransientLocators() throws IOException {
		// The default charset is UTF-8, where ü takes two bytes, so 5 in all; under ISO-8859-1 it
		// takes one, so 4.
		StringLocator string = new StringLocator("\u00fcber", "r", "html");
		assertEquals("UTF-8", string.getCharset());
		assertEquals(5, LocatorTools.getBytes(string).length);
		string.setCharset("ISO-8859-1");
		assertEquals(4, LocatorTools.getBytes(string).length);
		try (Writer writer = string.getWriter()) {
			writer.write("neu");
		}
		assertEquals("neu", LocatorTools.getString(string));

		StreamLocator stream = new StreamLocator(new ByteArrayInputStream(new byte[] { 5, 6 }), "data", "pem");
		assertEquals("data.pem", stream.getName());
		// Two reads give equal bytes, so the second read of the stream is not empty.
		assertArrayEquals(LocatorTools.getBytes(stream), LocatorTools.getBytes(stream));
		assertFalse(new StreamLocator(null, "x").exists());

		ByteArrayLocator doc = new ByteArrayLocator("0123456789".getBytes(StandardCharsets.US_ASCII), "d.pdf");
		LocatorViewport viewport = new LocatorViewport(doc);
		// Start 2 and end 5 over 0123456789 expose offsets 2 to 4, that is 234 with length 3, so
		// end is exclusive.
		viewport.setStart(2);
		viewport.setEnd(5);
		assertEquals("234", LocatorTools.getString(viewport));
		try (IRandomAccess ra = viewport.getRandomAccess()) {
			assertEquals(3, ra.getLength());
		}

		// The reference locator reports the name of the locator its supplier returns.
		ILocator reference = new LocatorByReference(() -> doc);
		assertEquals("d.pdf", reference.getName());

		TransientLocator temp = new TransientLocator("doc", "pdf");
		assertFalse(temp.exists());
		// The factory's locator takes the source's name d.pdf and can be written and read back.
		ILocator fromFactory = new PlainTransientLocatorFactory().createLocator(doc);
		assertEquals("d.pdf", fromFactory.getName());
		write(fromFactory, "x");
		assertTrue(Arrays.equals(new byte[] { 'x' }, LocatorTools.getBytes(fromFactory)));
	}

}
