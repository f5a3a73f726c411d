/*
 * Tests PDFDocumentEncryptor and the encryption remover, each built by its factory, on a one-page
 * PDF made with PDFBox whose title serves as a marker. encrypt wraps a document in a processor
 * with user password user, owner password owner, a revision and a permission word. run starts the
 * processor, waits for it and only then saves the document into a byte array locator. The results
 * are reopened with PDFBox Loader to check the password requirement, permissions and key length,
 * and that the title survives both encryption and removal.
 */
package de.obvara.security.document.type.pdf.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.document.model.IDocument;
import de.obvara.document.type.pdf.PDFDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.document.type.pdf.decryption.PDFEncryptionRemoverFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.Test;

/**
 * A PDF is encrypted with a user and an owner password, and the encryption is removed again
 * from the document opened with the password.
 */
class PDFDocumentEncryptionTest {

	/**
	 * The title secret is the marker the tests read back after each round trip.
	 */
	static byte[] createPdf() throws IOException {
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			doc.getDocumentInformation().setTitle("secret");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	static byte[] run(CommonProcessor processor, IDocument<?> document) throws Exception {
		// get waits for the processor, so the document is saved only once processing has finished.
		processor.start();
		processor.get();
		// Created with null content; the locator collects whatever save writes, and getBytes
		// returns it.
		ByteArrayLocator target = new ByteArrayLocator(null, "out.pdf");
		Args save = Args.create();
		save.put("locator", target);
		document.invoke("save", save);
		return target.getBytes();
	}

	static byte[] encrypt(byte[] plain, int revision) throws Exception {
		IDocument<?> document = new PDFDocumentType().createFromLocator(new ByteArrayLocator(plain, "in.pdf"),
				Args.create());
		Args args = Args.create();
		args.put("document", document);
		args.put(PDFDocumentEncryptor.ARG_USERPASSWORD, "user");
		args.put(PDFDocumentEncryptor.ARG_OWNERPASSWORD, "owner");
		args.put(PDFDocumentEncryptor.ARG_REVISION, revision);
		// no printing (bit 3) and no copying (bit 5)
		args.put(PDFDocumentEncryptor.ARG_PERMISSIONS, ~(4 | 16) & -4);
		// The permission word above is ~20 & -4. 4|16 is 20, ~ clears those two bits, and & -4
		// also clears the lowest two bits, leaving every other bit set.
		byte[] result = run((CommonProcessor) new PDFDocumentEncryptorFactory().createInstance(args), document);
		// The input document is released once its encrypted bytes are taken.
		document.release(null);
		return result;
	}

	@Test
	void encryptThenRemoveEncryption() throws Exception {
		byte[] encrypted = encrypt(createPdf(), 4);
		// Loading without a password must throw, which shows a user password is set.
		assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(encrypted).close());
		// With the user password the title decrypts, and printing and extraction are denied.
		// Modifying stays allowed, since the permission word clears only the print and copy bits
		// besides the lowest two.
		try (org.apache.pdfbox.pdmodel.PDDocument check = Loader.loadPDF(encrypted, "user")) {
			assertTrue(check.isEncrypted());
			assertEquals("secret", check.getDocumentInformation().getTitle());
			assertFalse(check.getCurrentAccessPermission().canPrint());
			assertFalse(check.getCurrentAccessPermission().canExtractContent());
			assertTrue(check.getCurrentAccessPermission().canModify());
		}

		Args open = Args.create();
		// The encrypted input is opened with the owner password.
		open.put("password", "owner");
		IDocument<?> document = new PDFDocumentType().createFromLocator(new ByteArrayLocator(encrypted, "enc.pdf"),
				open);
		Args args = Args.create();
		args.put("document", document);
		byte[] plain = run((CommonProcessor) new PDFEncryptionRemoverFactory().createInstance(args), document);
		document.release(null);
		// Loaded with no password; this works only if the encryption is gone.
		try (org.apache.pdfbox.pdmodel.PDDocument check = Loader.loadPDF(plain)) {
			assertFalse(check.isEncrypted());
			assertEquals("secret", check.getDocumentInformation().getTitle());
		}
	}

	@Test
	void revisionsTwoAndThreeUseKeysOf40And128Bits() throws Exception {
		// Each pair holds a revision and the key length in bits expected for it.
		for (int[] revisionAndLength : new int[][] { { 2, 40 }, { 3, 128 } }) {
			byte[] encrypted = encrypt(createPdf(), revisionAndLength[0]);
			try (org.apache.pdfbox.pdmodel.PDDocument check = Loader.loadPDF(encrypted, "owner")) {
				assertEquals(revisionAndLength[1], check.getEncryption().getLength());
				// Opening with the owner password must grant owner permission.
				assertTrue(check.getCurrentAccessPermission().isOwnerPermission());
			}
		}
	}

	@Test
	void unsupportedRevisionFails() throws Exception {
		IDocument<?> document = new PDFDocumentType().createFromLocator(new ByteArrayLocator(createPdf(), "in.pdf"),
				Args.create());
		Args args = Args.create();
		args.put("document", document);
		// Revision 5 with no passwords. The factory still returns a processor, and the failure is
		// expected from start.
		args.put(PDFDocumentEncryptor.ARG_REVISION, 5);
		CommonProcessor processor = (CommonProcessor) new PDFDocumentEncryptorFactory().createInstance(args);
		assertThrows(RuntimeException.class, processor::start);
		// The document is released after the failed start.
		document.release(null);
	}
}
