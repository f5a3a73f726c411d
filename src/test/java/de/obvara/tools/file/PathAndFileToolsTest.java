/*
 * Checks the string helpers of PathTools and FileTools for names, extensions, joining and
 * trimming, and the file-system helpers inside a JUnit temporary directory. Also covers glob
 * matching in PathFilter, content sniffing in MagicFileNumberTest and de-duplication in
 * FileExtensionSet.
 */
package de.obvara.tools.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.randomaccess.RandomAccessByteArray;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathAndFileToolsTest {

	@TempDir
	Path tmp;

	@Test
	void namesAndExtensions() {
		// Backslash and slash both count as separators, so only the last segment "c.tar.gz" is
		// left.
		assertEquals("c.tar.gz", PathTools.getName("a\\b/c.tar.gz"));
		// Only the last dot splits: the base name is "c.tar" and the extension is "gz".
		assertEquals("c.tar", PathTools.getBaseName("a/c.tar.gz"));
		assertEquals("gz", PathTools.getExtension("a/c.tar.gz"));
		// A dot in a directory name is no extension, and neither is the leading dot of ".profile",
		// which stays part of the base name.
		assertEquals("", PathTools.getExtension("dir.x/file"));
		assertEquals("", PathTools.getExtension(".profile"));
		assertEquals(".profile", PathTools.getBaseName(".profile"));
		// "name." has an empty extension, so the third argument is returned as default.
		assertEquals("unknown", PathTools.getExtension("name.", null, "unknown"));
		assertEquals("contract.p7s", FileTools.replaceExtension("contract.pdf", "p7s"));
		// Without an old extension the new one is appended.
		assertEquals("dir.x/file.p7s", FileTools.replaceExtension("dir.x/file", "p7s"));
		assertEquals("/res/cards", FileTools.getPathName("/res/cards/info.xml", ""));
		// A bare file name has no directory part, so the supplied default "" comes back.
		assertEquals("", FileTools.getPathName("info.xml", ""));
	}

	@Test
	void joinAndTrim() {
		// join keeps exactly one separator: a doubled one collapses ("/ctx/" + "/app"), a missing
		// one is added ("a" + "b"), and a null first part returns the second unchanged.
		assertEquals("classpath:/static/admin/", PathTools.join("classpath:/static/", "admin/"));
		assertEquals("/ctx/app", PathTools.join("/ctx/", "/app"));
		assertEquals("a/b", PathTools.join("a", "b"));
		assertEquals("i18n", PathTools.join(null, "i18n"));
		assertEquals("app/", PathTools.withTrailingSeparator("app"));
		// Adding a trailing separator is idempotent.
		assertEquals("app/", PathTools.withTrailingSeparator("app/"));
		// trimPath strips surrounding whitespace and quotes; in the next case it also drops the
		// trailing newline and turns '*' into '_'.
		assertEquals("/var/x", FileTools.trimPath("  \"/var/x\" "));
		assertEquals("CN=a_b, O=c", FileTools.trimPath("CN=a*b, O=c\n"));
	}

	@Test
	void filesCreateWriteDelete() throws IOException {
		File dir = tmp.resolve("a/b").toFile();
		// Both missing levels "a" and "b" are created.
		FileTools.mkdirs(dir);
		File file = new File(dir, "f.crl");
		FileTools.write(file, new byte[] { 1, 2 });
		assertEquals(2, FileTools.toBytes(file).length);
		// deleteRecursivly removes a non-empty tree and reports success with true.
		assertTrue(FileTools.deleteRecursivly(tmp.resolve("a").toFile()));
		assertFalse(dir.exists());
	}

	@Test
	void pathFilterGlobs() {
		PathFilter filter = new PathFilter();
		filter.addInclude("**/*.cer");
		filter.addExclude("old/**");
		assertTrue(filter.accept("x.cer"));
		assertTrue(filter.accept("ca\\root\\x.cer"));
		// The exclude wins over a matching include; a filter with no patterns accepts everything.
		assertFalse(filter.accept("old/x.cer"));
		assertFalse(filter.accept("x.pem"));
		assertTrue(new PathFilter().accept("anything"));
	}

	@Test
	void magicNumbersAndText() throws IOException {
		RandomAccessByteArray pdf = new RandomAccessByteArray("%PDF-1.7".getBytes(StandardCharsets.US_ASCII), true);
		assertEquals("pdf", MagicFileNumberTest.guessFileSuffix(pdf));
		// Guessing the suffix leaves the read offset at 0, so the caller can still read the data
		// from its start.
		assertEquals(0, pdf.getOffset());
		RandomAccessByteArray text = new RandomAccessByteArray("plain\r\ntext".getBytes(StandardCharsets.US_ASCII), true);
		// Plain text has no known signature, so no suffix is guessed; CR LF still counts as text,
		// while a zero byte makes the data non-text.
		assertNull(MagicFileNumberTest.guessFileSuffix(text));
		assertTrue(MagicFileNumberTest.isText(text));
		assertFalse(MagicFileNumberTest.isText(new RandomAccessByteArray(new byte[] { 'a', 0, 'b' }, true)));
	}

	@Test
	void extensionSetListsEachOnce() {
		// "cer" is given twice to the same extension and "pem" occurs in two extensions, yet the
		// set lists each string once, in the order first added.
		FileExtension all = new FileExtension("all", "cer");
		all.addAllExtensions(java.util.List.of("cer", "pem"));
		FileExtensionSet set = new FileExtensionSet();
		set.addExtension(all);
		set.addExtension(new FileExtension("pem", "pem"));
		assertEquals(java.util.List.of("cer", "pem"), set.getFileExtensionStrings());
	}

}
