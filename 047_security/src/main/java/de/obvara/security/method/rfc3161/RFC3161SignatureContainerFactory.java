/*
 * Builds a signature container through CMSSignatureContainer from the signed document and the data
 * document's locator.
 */
package de.obvara.security.method.rfc3161;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.processor.validation.ISignatureContainerFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * A factory for {@link CMSSignatureContainer} objects.
 * 
 */
public class RFC3161SignatureContainerFactory implements
		ISignatureContainerFactory {

	public ISignatureContainer createSignatureContainer(IDocument data,
			IArgs args) throws IOException {
		// The signed document is taken from the "signedDocument" argument, while data supplies the
		// locator of the signature itself.
		return CMSSignatureContainer.getSignatureContainer(
				args.get("signedDocument"), data.getLocator());
	}
}
