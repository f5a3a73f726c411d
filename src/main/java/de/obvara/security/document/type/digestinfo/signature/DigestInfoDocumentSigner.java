package de.obvara.security.document.type.digestinfo.signature;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.method.cms.signature.CommonCMSSignatureContainerBuilderFactory;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.processor.signature.IDocumentSigner;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;
import de.obvara.tools.conversation.driver.ConversationDriver;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;

/**
 * Signs the digest of a DigestInfo document with the digest signer (argument "digestSigner").
 * With a CMS builder factory the result is a detached CMS signature over the digest, else the
 * signature value itself with the signer's certificates ({@link EncodedSignature}).
 */
@SuppressWarnings("rawtypes")
public class DigestInfoDocumentSigner extends CommonDocumentProcessor
		implements IDocumentSigner, IConversationSupport<ISignatureContainer> {

	private CommonCMSSignatureContainerBuilderFactory cmsBuilderFactory;

	/**
	 * Set by getConversation. While it is false, basicRun blocks until the conversation completes.
	 */
	private boolean conversationRequested;

	private IConversation<ISignatureContainer> conversation;

	public DigestInfoDocumentSigner(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected void basicRun() throws Exception {
		conversation = createConversation();
		conversation.thenAccept(signature -> {
			setResult(signature);
			ok();
		}).exceptionally(ex -> {
			handleThrowable(ex);
			return null;
		});
		if (!conversationRequested) {
			ConversationDriver.get().get(conversation);
		}
	}

	@SuppressWarnings("unchecked")
	protected IConversation<ISignatureContainer> createConversation() {
		try {
			ISigner digestSigner = SignerTools.getSigner(getArgs(), ARG_DIGESTSIGNER);
			if (digestSigner == null) {
				throw new IllegalArgumentException("'" + ARG_DIGESTSIGNER + "' required");
			}
			IDigest digest = (IDigest) getDocument().getImpl();
			if (cmsBuilderFactory == null) {
				return digestSigner.sign(ToBeSignedData.create(digest))
						.thenApply(signature -> createEncodedSignature(digestSigner, digest,
								signature.getEncodedSignature()));
			}
			IArgs args = getArgs().copy();
			args.put(ISignatureContainerBuilder.ARG_SIGNER, digestSigner);
			args.put(CommonCMSSignatureContainerBuilderFactory.ARG_HASH, digest);
			return (IConversation<ISignatureContainer>) (IConversation<?>) cmsBuilderFactory.createInstance(args).run();
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * The signature value as container, with the algorithm the signer used (RSASSA-PSS for a PSS
	 * parameter spec).
	 */
	protected ISignatureContainer createEncodedSignature(ISigner signer, IDigest digest, byte[] value) {
		AlgorithmParameterSpec parameterSpec = signer.getAlgorithmParameterSpec();
		String oid = parameterSpec instanceof PSSParameterSpec ? "1.2.840.113549.1.1.10"
				: SignatureAlgorithm.createOID(signer.getEncryptionAlgorithmName(), digest.getAlgorithmName(), null);
		return new EncodedSignature(value,
				new AlgorithmSpec(SignatureAlgorithm.lookupAlgorithmCanonical(oid), parameterSpec),
				new AlgorithmSpec(DigestAlgorithm.lookupAlgorithmCanonical(digest.getAlgorithmName())),
				Arrays.asList(signer.getCertificatePath()));
	}

	@Override
	public IConversation<ISignatureContainer> getConversation() {
		// asynchronous: basicRun leaves driving to the caller
		conversationRequested = true;
		try {
			start();
			return conversation;
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	public void setCMSBuilderFactory(CommonCMSSignatureContainerBuilderFactory cmsBuilderFactory) {
		this.cmsBuilderFactory = cmsBuilderFactory;
	}
}
