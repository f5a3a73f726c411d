/*
 * Removes encryption from a PDF document by clearing the system security handler of its underlying
 * structure document, then reports success through ok().
 */
package de.obvara.security.document.type.pdf.decryption;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.crypt.COSSecurityException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

public class PDFEncryptionRemover extends CommonDocumentProcessor {

	public PDFEncryptionRemover(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected void basicRun() throws COSSecurityException {
		PDDocument pdDoc = getPDDoc();
		pdDoc.cosGetDoc().stGetDoc().setSystemSecurityHandler(null);
		ok();
	}

	protected PDDocument getPDDoc() {
		// Casts the document's implementation to PDDocument; any other implementation type fails
		// with a ClassCastException.
		PDDocument doc = (PDDocument) getDocument().getImpl();
		return doc;
	}
}
