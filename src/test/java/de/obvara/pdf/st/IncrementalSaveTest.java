/*
 * Checks incremental saving of PDF documents. A file written by PDFBox is opened with PDDocument,
 * changed, and saved to an in-memory ByteArrayLocator. The output is compared byte for byte with
 * the input, then parsed again both here and by PDFBox. The two COSObjectProxy subclasses model a
 * signature's /Contents and /ByteRange: ByteRangeProxy computes its array from the position and
 * length the writer gave ContentsProxy and from the length of the written buffer. Further tests
 * cover the full write mode, a new document, a placeholder value too large for its reservation,
 * writes through the stored random access, and saving a decrypted document.
 */
package de.obvara.pdf.st;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectProxy;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules signatures rest on: an incremental save keeps the earlier revision byte for byte, and
 * a placeholder's byte range covers the whole file except the /Contents hole.
 */
class IncrementalSaveTest {

	/** a small PDF of two pages, made by PDFBox (a foreign writer, as in real input) */
	static byte[] createPdf() throws IOException {
		// PDFBox writes the input, so the reader works on bytes from another writer; the title
		// "original" gives later checks a value to see changed.
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			doc.getDocumentInformation().setTitle("original");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/**
	 * Reads the whole content from offset 0; the length is cast to int, so it only suits content
	 * of at most Integer.MAX_VALUE bytes.
	 */
	static byte[] readAll(IRandomAccess ra) throws IOException {
		ra.seek(0);
		byte[] bytes = new byte[(int) ra.getLength()];
		ra.read(bytes, 0, bytes.length);
		return bytes;
	}

	@Test
	void incrementalSaveKeepsEarlierRevisionAndAddsOne() throws Exception {
		byte[] original = createPdf();
		PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(original, "in.pdf"));
		assertEquals("original", doc.getTitle());
		assertEquals(2, doc.getPageTree().getCount());
		doc.setTitle("changed");
		// Setting the title marks the document dirty, and the save clears the flag again, as the
		// check after it shows.
		assertTrue(doc.isDirty());
		// A null byte array gives an empty target; save fills it, and getBytes returns what was
		// written.
		ByteArrayLocator target = new ByteArrayLocator(null, "out.pdf");
		doc.save(target);
		assertFalse(doc.isDirty());

		byte[] saved = target.getBytes();
		assertTrue(saved.length > original.length);
		// The first original.length bytes of the output must equal the input, so the update is
		// appended after the earlier revision and nothing before it is rewritten.
		assertArrayEquals(original, Arrays.copyOf(saved, original.length));

		PDDocument reread = PDDocument.createFromLocator(new ByteArrayLocator(saved, "re.pdf"));
		assertEquals("changed", reread.getTitle());
		assertEquals(2, reread.getPageTree().getCount());
		// Two revisions are expected, the PDFBox file and the appended update, and the second one
		// ends exactly at the end of the saved bytes.
		List<COSTools.IRevision> revisions = COSTools.getRevisions(reread.cosGetDoc());
		assertEquals(2, revisions.size());
		assertEquals(saved.length, revisions.get(1).getLength());
		// The info dictionary's object number must be defined in the second revision, so the
		// changed title was written as part of the update.
		int infoNumber = reread.getInfoDict(false).cosGetObject().getIndirectObject().getObjectNumber();
		assertTrue(revisions.get(1).definesObject(infoNumber));
		// PDFBox' own parser accepts the update too
		try (org.apache.pdfbox.pdmodel.PDDocument check = org.apache.pdfbox.Loader.loadPDF(saved)) {
			assertEquals("changed", check.getDocumentInformation().getTitle());
		}
	}

	@Test
	void fullWriteModeRewritesTheFile() throws Exception {
		byte[] original = createPdf();
		PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(original, "in.pdf"));
		// With EnumWriteMode.FULL the save rewrites the whole file, so the reparsed document has
		// one revision instead of two.
		doc.setWriteModeHint(EnumWriteMode.FULL);
		doc.setTitle("full");
		ByteArrayLocator target = new ByteArrayLocator(null, "out.pdf");
		doc.save(target);
		PDDocument reread = PDDocument.createFromLocator(new ByteArrayLocator(target.getBytes(), "re.pdf"));
		assertEquals("full", reread.getTitle());
		assertEquals(1, COSTools.getRevisions(reread.cosGetDoc()).size());
	}

	@Test
	void newDocumentIsWrittenInFull() throws Exception {
		// A new document has no earlier revision, so the whole file is written; PDFBox must then
		// count the one added page.
		PDDocument doc = PDDocument.createNew();
		doc.getPageTree().addNode(de.obvara.pdf.pd.PDPage.META.createNew());
		ByteArrayLocator target = new ByteArrayLocator(null, "new.pdf");
		doc.save(target);
		try (org.apache.pdfbox.pdmodel.PDDocument check = org.apache.pdfbox.Loader.loadPDF(target.getBytes())) {
			assertEquals(1, check.getNumberOfPages());
		}
	}

	/** a placeholder like a signature's /Contents: a hex string of fixed reserved size */
	static class ContentsProxy extends COSObjectProxy {
		byte[] signedBytes;

		/**
		 * Reserves two hex digits per byte plus the two angle brackets: for 100 bytes that is 202
		 * characters, the hole width the placeholder test asserts.
		 */
		ContentsProxy(int size) {
			reserveData(size * 2 + 2);
		}

		@Override
		protected COSObject createCOSObject(IRandomAccess buffer) throws IOException {
			// Three bytes take 8 characters as a hex string, well within the reservation; the
			// reread signature must return exactly these bytes.
			return COSString.createHex(new byte[] { 1, 2, 3 });
		}
	}

	/**
	 * Builds the /ByteRange array [0, start of contents, end of contents, rest up to the end of
	 * the buffer], so the two ranges cover everything but the contents hole.
	 */
	static class ByteRangeProxy extends COSObjectProxy {
		final ContentsProxy contents;

		ByteRangeProxy(ContentsProxy contents) {
			this.contents = contents;
			reserveData(64);
		}

		@Override
		protected COSObject createCOSObject(IRandomAccess buffer) throws IOException {
			COSArray range = COSArray.create();
			range.add(COSInteger.create(0));
			range.add(COSInteger.create(contents.getPosition()));
			// Example: contents at 5000 with length 202 give second = 5202, and a buffer of 6000
			// bytes makes the last entry 798.
			long second = contents.getPosition() + contents.getLength();
			range.add(COSInteger.create(second));
			range.add(COSInteger.create(buffer.getLength() - second));
			return range;
		}
	}

	@Test
	void placeholderByteRangeCoversFileExceptContentsHole() throws Exception {
		byte[] original = createPdf();
		PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(original, "in.pdf"));
		PDSignature signature = PDSignature.META.createNew();
		ContentsProxy contents = new ContentsProxy(100);
		ByteRangeProxy byteRange = new ByteRangeProxy(contents);
		// Both proxies become fields of the signature dictionary; making it indirect and linking
		// it from the catalog brings it into the saved update.
		signature.cosSetField(PDSignature.DK_ByteRange, byteRange);
		signature.cosSetField(PDSignature.DK_Contents, contents);
		signature.cosGetObject().beIndirect();
		doc.getCatalog().cosSetField(COSName.constant("TestSig"), signature.cosGetObject());
		ByteArrayLocator target = new ByteArrayLocator(null, "signed.pdf");
		doc.save(target);

		byte[] saved = target.getBytes();
		assertArrayEquals(original, Arrays.copyOf(saved, original.length));
		// After the save the proxy returns the array it produced, with offsets into the saved
		// bytes.
		COSArray range = (COSArray) byteRange.getObject();
		long start2 = range.get(2).asInteger().longValue();
		assertEquals(0, range.get(0).asInteger().longValue());
		assertEquals(contents.getPosition(), range.get(1).asInteger().longValue());
		// The second range must end at the end of the file, so nothing after the hole is left out.
		assertEquals(saved.length, start2 + range.get(3).asInteger().longValue());
		// The hole starts at the '<' of the hex string, and its width of 202 matches the
		// ContentsProxy reservation for 100 bytes.
		assertEquals('<', saved[(int) contents.getPosition()]);
		assertEquals(202, start2 - contents.getPosition());

		// Parsing again through PDSignature shows the placeholders were written as a readable hex
		// string and a four-entry array.
		PDDocument reread = PDDocument.createFromLocator(new ByteArrayLocator(saved, "re.pdf"));
		PDSignature read = PDSignature.META
				.createFromCos(reread.getCatalog().cosGetField(COSName.constant("TestSig")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read.getContentBytes());
		assertEquals(4, read.cosGetByteRange().size());
		assertEquals(start2, read.cosGetByteRange().get(2).asInteger().longValue());
	}

	@Test
	void placeholderTooSmallFailsTheSave() throws Exception {
		PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(createPdf(), "in.pdf"));
		// Reserves 4 characters for one byte but produces 10 bytes, which need 22 hex characters,
		// so the value cannot fit and the save must throw IOException.
		ContentsProxy contents = new ContentsProxy(1) {
			@Override
			protected COSObject createCOSObject(IRandomAccess buffer) {
				return COSString.createHex(new byte[10]);
			}
		};
		doc.getCatalog().cosSetField(COSName.constant("TestSig"), contents);
		assertThrows(IOException.class, () -> doc.save(new ByteArrayLocator(null, "x.pdf")));
	}

	@Test
	void randomAccessPatchesReachTheStoredFile() throws Exception {
		PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(createPdf(), "in.pdf"));
		doc.setTitle("x");
		ByteArrayLocator target = new ByteArrayLocator(null, "out.pdf");
		doc.save(target);
		// After the save the document's store writes to the target, so a write at offset 0 is
		// found in target's bytes once the document is closed.
		IRandomAccess ra = doc.cosGetDoc().stGetDoc().getRandomAccess();
		assertNotNull(ra);
		ra.seek(0);
		ra.write(new byte[] { '%', 'P' }, 0, 2);
		doc.close();
		assertEquals('%', target.getBytes()[0]);
	}

	@Test
	void decryptedSaveLetsTheNextSaveBeIncremental() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PDFBox encrypts the file with owner and user passwords, and the file is then opened here
		// with the owner password.
		try (org.apache.pdfbox.pdmodel.PDDocument pdfbox = org.apache.pdfbox.Loader.loadPDF(createPdf())) {
			pdfbox.protect(new org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy("owner", "user",
					new org.apache.pdfbox.pdmodel.encryption.AccessPermission()));
			pdfbox.save(out);
		}
		PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(out.toByteArray(), "enc.pdf"),
				java.util.Map.of(STDocument.OPTION_PASSWORD, "owner"));
		// Removing the security handler makes the next save write the document without encryption,
		// as isEncrypted confirms after it.
		doc.cosGetDoc().stGetDoc().setSystemSecurityHandler(null);
		ByteArrayLocator plain = new ByteArrayLocator(null, "plain.pdf");
		doc.save(plain);
		assertFalse(doc.cosGetDoc().stGetDoc().isEncrypted());
		doc.setTitle("changed");
		ByteArrayLocator target = new ByteArrayLocator(null, "out.pdf");
		doc.save(target);
		// The file from the decrypting save must be an unchanged prefix of the next output, so
		// that second save appends to it.
		assertArrayEquals(plain.getBytes(), Arrays.copyOf(target.getBytes(), plain.getBytes().length));
	}
}
