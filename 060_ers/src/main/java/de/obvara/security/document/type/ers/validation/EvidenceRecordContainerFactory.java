/*
 * Creates the signature container for an evidence record document by looking it up from the
 * document's locator and the signed document passed in the arguments under the key signedDocument.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordContainer;
import de.obvara.security.processor.validation.ISignatureContainerFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

public class EvidenceRecordContainerFactory implements
		ISignatureContainerFactory {

	public ISignatureContainer createSignatureContainer(IDocument document,
			IArgs args) throws IOException {
		return EvidenceRecordContainer.getSignatureContainer(args
				.get("signedDocument"), document.getLocator()); //$NON-NLS-1$
	}
}
