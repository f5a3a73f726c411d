/*
 * Creates a `PDFDocumentFieldOnlySigner` for each document, ignoring the arguments. It supports
 * only document types whose ID equals the PDF document type ID, so a null type is rejected. Format
 * strings are never supported.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.pdf.PDFDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.processor.signature.CommonDocumentSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFDocumentFieldOnlySignerFactory extends
		CommonDocumentSignerFactory {

	public static final String ID = PDFDocumentFieldOnlySignerFactory.class
			.getName();

	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args)
			throws ObjectCreationException {
		return new PDFDocumentFieldOnlySigner(this, doc);
	}

	public boolean supports(IDocumentType docType) {
		// The null check comes first, so a missing document type yields false instead of throwing.
		return docType != null && PDFDocumentType.ID.equals(docType.getId());
	}

	public boolean supports(String format) {
		return false;
	}
}
