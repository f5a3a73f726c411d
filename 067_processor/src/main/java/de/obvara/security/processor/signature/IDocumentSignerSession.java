package de.obvara.security.processor.signature;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.ISignatureContainer;

/**
 * Base interface for an {@link IProcessor} component having the ability to
 * create signatures for {@link IDocument} instances.
 * 
 */
public interface IDocumentSignerSession extends IProcessor {

	/**
	 * Get hold of the {@link ISigner} that is used by this
	 * {@link IDocumentSignerSession} instance.
	 * 
	 * @return The {@link ISigner} to be used for signing documents.
	 */
	ISigner getSigner();

	/**
	 * Sign the given <code>document</code> using the holy signer of the session.
	 * 
	 * @param document
	 *            The {@link IDocument} to be signed.
	 * @return the {@link ISignatureContainer} associated to the <code>document</code>.
	 * @throws DocumentSignerException If signing the document fails.
	 */
	public ISignatureContainer sign(IDocument document)
			throws DocumentSignerException;
}
