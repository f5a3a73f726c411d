package de.obvara.security.method.cms.signature;

import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.cms.attribute.encoder.IAttributeEncoder;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.IDigest;

/**
 * Builds a {@link CMSSignatureContainer} for a content digest with an {@link ISigner}: the signed
 * and unsigned attributes come from attribute providers, post processors work on the created
 * entries.
 */
public interface ICMSSignatureContainerBuilder extends ISignatureContainerBuilder {

	/**
	 * Add a provider of a signed or unsigned attribute (as the provider tells).
	 */
	public void addAttributeProvider(IAttributeEncoder attrProvider);

	public void addPostProcessor(ISignatureContainerEntryProcessor processor);

	/**
	 * The digest of the content to be signed.
	 */
	public IDigest getDigest();

	/**
	 * The result of the signer, once signed.
	 */
	public ISignatureData getSignatureData();

	public ISigner getSigner();

	public void removeAttributeProvider(IAttributeEncoder attrProvider);

	/**
	 * Sign and build the container. Errors are relayed through the conversation.
	 */
	public IConversation<CMSSignatureContainer> run();

	public void setIncludeCertificates(boolean includeCertificates);
}
