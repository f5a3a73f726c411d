/*
 * Produces PDF timestamp processors: each request yields a new PDFDocumentTimestampCreator bound
 * to this factory and the given document. supports accepts only document types whose id equals
 * PDFDocumentType.ID.
 */
package de.obvara.security.document.type.pdf.timestamp;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.pdf.PDFDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.processor.timestamp.CommonDocumentTimestampCreatorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFDocumentTimestampCreatorFactory extends
		CommonDocumentTimestampCreatorFactory {

	public static final String ID = PDFDocumentTimestampCreatorFactory.class
			.getName();

	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) throws ObjectCreationException {
		// The args parameter is not read here.
		PDFDocumentTimestampCreator documentTimestampCreator = new PDFDocumentTimestampCreator(this, doc);
		return documentTimestampCreator;
	}

	public boolean supports(IDocumentType docType) {
		// A null document type is rejected before its id is read.
		return docType != null && PDFDocumentType.ID.equals(docType.getId());
	}

}
