package de.obvara.security.document.type.xml.validation;

import de.obvara.document.model.IDocument;
import de.obvara.security.method.xml.signature.XMLSignatureContainer;
import de.obvara.security.processor.validation.ISignatureContainerFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * A factory for the {@link XMLSignatureContainer} of an XML document: the signatures in it, over
 * the document itself or, for a detached signature document, over the document given as
 * "signedDocument".
 */
public class XMLSignatureContainerFactory implements ISignatureContainerFactory {

	@Override
	public ISignatureContainer createSignatureContainer(IDocument document, IArgs args) throws IOException {
		return XMLSignatureContainer.getSignatureContainer(args.get("signedDocument"), document.getLocator()); //$NON-NLS-1$
	}
}
