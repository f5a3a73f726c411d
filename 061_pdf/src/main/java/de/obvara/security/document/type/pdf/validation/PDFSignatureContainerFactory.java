package de.obvara.security.document.type.pdf.validation;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.processor.validation.ISignatureContainerFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

/**
 * A factory to create an {@link ISignatureContainer} "bound" to the
 * {@link PDDocument} implementation of a PDF {@link IDocument}.
 * 
 */
public class PDFSignatureContainerFactory implements
		ISignatureContainerFactory {

	/*
	 * @see
	 * de.obvara.security.processor.validation.ISignatureContainerFactory#createSignatureContainer
	 * (de.obvara.document.model.IDocument,
	 * de.obvara.tools.functor.IArgs)
	 */
	@Override
	public ISignatureContainer createSignatureContainer(IDocument document,
			IArgs args) {
		// The document's implementation object must be a PDDocument, or the cast throws
		// ClassCastException. The args are not used.
		return PDFSignatureContainer
				.createSignatureContainer((PDDocument) document.getImpl());
	}

}
