package de.obvara.security.processor.signature;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A factory that can create {@link IDocumentSigner} instances.
 * 
 */
public interface IDocumentSignerFactory extends IFactory, IPresentationSupport {

	boolean supports(IDocumentType docType);

	/**
	 * DocumentSignerFactory asks this to pick the first factory matching a requested signature
	 * format.
	 */
	boolean supports(String format);
	
}
