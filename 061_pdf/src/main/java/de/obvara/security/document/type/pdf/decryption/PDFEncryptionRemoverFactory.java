/*
 * Creates a PDFEncryptionRemover for a document, bound to this factory; the arguments are not
 * read.
 */
package de.obvara.security.document.type.pdf.decryption;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.IArgs;

public class PDFEncryptionRemoverFactory extends CommonDocumentProcessorFactory {

	/**
	 * The factory id is the fully qualified class name.
	 */
	public static final String ID = PDFEncryptionRemoverFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) {
		return new PDFEncryptionRemover(this, doc);
	}

}
