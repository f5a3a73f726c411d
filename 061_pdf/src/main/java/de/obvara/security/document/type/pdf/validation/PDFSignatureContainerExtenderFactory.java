package de.obvara.security.document.type.pdf.validation;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.processor.validation.CommonSignatureContainerProcessor;
import de.obvara.security.processor.validation.CommonSignatureContainerProcessorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * A factory to create CommonSignatureContainerProcessor instances, extending
 * the signature container of a PDF document.
 * 
 */
public class PDFSignatureContainerExtenderFactory extends
		CommonSignatureContainerProcessorFactory {

	/**
	 * The class identifier
	 */
	public static final String ID = PDFSignatureContainerExtenderFactory.class
			.getName();

	/**
	 * 
	 * Create a {@link PDFSignatureContainerExtender} for the specified
	 * container.
	 * 
	 * @param args
	 *            The arguments to be considered.
	 * @param signatureContainer
	 *            The {@link ISignatureContainer} to extend
	 * 
	 * @return A new {@link PDFSignatureContainerExtender} instance.
	 * 
	 * @see CommonSignatureContainerProcessorFactory#basicCreateProcessor(ISignatureContainer,
	 *      IArgs)
	 */
	@Override
	protected CommonSignatureContainerProcessor basicCreateProcessor(
			ISignatureContainer signatureContainer, IArgs args)
			throws ObjectCreationException {
		PDFSignatureContainerExtender processor = new PDFSignatureContainerExtender(
				this, signatureContainer);
		try {
			// The document is resolved from the "document" argument by
			// DocumentTools.getDocumentOrCurrent.
			processor.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document"));
			return processor;
		} catch (IOException e) {
			// Failing to resolve the document fails the whole creation, so no processor without a
			// document is returned.
			throw new ObjectCreationException(e);
		}
	}

}
