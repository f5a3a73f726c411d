/*
 * Creates a PDFDocumentSigner for documents of the PDF type after checkSignatureFormat validates
 * the args. It wires in the signature format factory from the "format" arg, with the PAdES basic
 * format as default.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.pdf.PDFDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.method.pdf.signature.DSFactoryPAdESBasic;
import de.obvara.security.processor.signature.CommonDocumentSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFDocumentSignerFactory extends CommonDocumentSignerFactory {

    public static final String ID = PDFDocumentSignerFactory.class.getName();

	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) throws ObjectCreationException {
		checkSignatureFormat(args);
		final PDFDocumentSigner documentSigner = new PDFDocumentSigner(this,
				doc);
		documentSigner.setPDDocumentSignerFactory(PDFDocumentSigner.getFormat(args,
				DSFactoryPAdESBasic.get()));
		return documentSigner;
	}

	public boolean supports(IDocumentType docType) {
		return docType != null && PDFDocumentType.ID.equals(docType.getId());
	}

	/**
	 * Any resolution failure, including an unconvertible value, counts as unsupported instead of
	 * being thrown.
	 */
	public boolean supports(String format) {
		try {
			return PDFDocumentSigner.getDocumentSignerFactory(format) != null;
		} catch (ObjectCreationException e) {
			return false;
		}
	}
}
