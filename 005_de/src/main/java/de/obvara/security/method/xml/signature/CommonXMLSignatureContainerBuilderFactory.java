/*
 * Abstract factory that builds an XMLSignatureContainerBuilder from an argument set.
 * basicCreateInstance takes the signer from the args, sets its signature options, wraps it in the
 * builder and then copies the base URI, namespaces, parent-node lookup and creation, signature
 * element id and hash algorithm from the args. Subclasses can override either prepare step to add
 * settings.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonXMLSignatureContainerBuilderFactory extends
		CommonInstantiatingFactory<IXMLSignatureContainerBuilder> {

	protected CommonXMLSignatureContainerBuilderFactory() {
		super();
	}

	@Override
	protected IXMLSignatureContainerBuilder basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ISigner digestSigner = AdESSignerTools.getSigner(args);
		// Options are set before the signer is wrapped, so the builder receives an already
		// configured signer.
		prepareDigestSigner(digestSigner, args);
		XMLSignatureContainerBuilder signer = new XMLSignatureContainerBuilder(digestSigner);
		prepareXMLSigner(signer, args);
		return signer;
	}

	@Override
	public Class<IXMLSignatureContainerBuilder> getResultType() {
		return IXMLSignatureContainerBuilder.class;
	}

	protected void prepareDigestSigner(ISigner signer, IArgs args) throws ObjectCreationException {
		SignatureOptions options = AdESSignerTools.getSignatureOptions(args);
		signer.setSignatureOptions(options);
	}

	protected void prepareXMLSigner(XMLSignatureContainerBuilder signer, IArgs args)
			throws ObjectCreationException {
		signer.setBaseUri(XMLSignerTools.getBaseUri(args));
		signer.setNamespaces(XMLSignerTools.getNamespaces(args));
		signer.setParentNodeLookup(XMLSignerTools.getParentNodeLookup(args));
		signer.setParentNodeCreate(XMLSignerTools.getParentNodeCreate(args));
		signer.setSignatureElementId(XMLSignerTools.getSignatureElementId(args));
		// "SHA-256" goes to getHashAlgorithm together with the args as the fallback hash name.
		signer.setHashAlgorithm(
				DigestTools.getHashAlgorithm(args, "SHA-256"));
	}

}
