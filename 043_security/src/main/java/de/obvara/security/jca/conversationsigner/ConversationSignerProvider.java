package de.obvara.security.jca.conversationsigner;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.IToBeSignedData;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * A security provider that allows to delegate cryptographic operations that use
 * a private key to a conversational signer.
 * <p>
 * A simple use case is the Smartcard scenario, were a conversation yields an
 * intermediate state, asking for the PIN to unlock a smartcard and so on before
 * finally delivering the signature.
 * <p>
 * Internally, the provider intercepts all requests to perform signing
 * operations to an {@link ISigner} implementation.
 */
public class ConversationSignerProvider extends Provider {

	private static final String KEYSTORE = "KeyStore";

	private static final String SIGNATURE = "Signature";

	private final ISigner signer;

	/**
	 * The promise is finished once, by handleSign for a pending signer, or by handleSuccess or
	 * handleException. getExternalConversation waits on it.
	 */
	private Promise<IConversation<Void>> externalConversationPromise = new Promise<IConversation<Void>>(
			"ConversationSignerProvider.externalConversation");

	private IConversation<Void> jcaConversation;

	private IConversation<ISignatureData> signerConversation;

	private final IConversation<ISignatureData> signConversation = new Conversation<ISignatureData>(
			"ConversationSignerProvider.signConversation");

	public ConversationSignerProvider(ISigner signer) {
		// The signer's class name becomes the provider name.
		this(signer, signer.getClass().getName());
	}

	public ConversationSignerProvider(ISigner signer, String name) {
		super(name, 1.0, "");
		this.signer = signer;
	}

	/**
	 * The conversation that handles the externally visible part of the
	 * conversation dealing with this provider.
	 * <p>
	 * The conversation completes successfully when the sign operation has
	 * finished.
	 * 
	 * @return
	 */
	/**
	 * The conversation ending with the signature the signer makes once JCA asks for it, or with
	 * the failure of the JCA signing.
	 */
	public IConversation<ISignatureData> getSignConversation() {
		return signConversation;
	}

	public IConversation<Void> getExternalConversation() {
		try {
			return externalConversationPromise.get();
		} catch (Exception e) {
			// A failure while waiting is returned as a failed conversation instead of being
			// thrown.
			return Conversation.failed(e);
		}
	}

	@Override
	public synchronized Service getService(String type, String algorithm) {
		// Every KeyStore request gets a keystore over the same signer, whatever the algorithm
		// name.
		if (KEYSTORE.equals(type)) {
			return new Service(this, KEYSTORE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object constructorParameter) {
					return new ConversationSignerKeystoreSpi(signer);
				}
			};
		}
		if (SIGNATURE.equals(type)) {
			// The digest algorithm is derived from the signature algorithm name. If no canonical
			// digest is found, null is returned and the type is not served.
			String hashAlgorithmName = SignatureAlgorithm
					.deriveHashAlgorithmName(algorithm);
			final DigestAlgorithm hashAlgorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(hashAlgorithmName);
			if (hashAlgorithm == null) {
				return null;
			}
			return new Service(this, SIGNATURE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object constructorParameter) {
					IDigester digester;
					try {
						digester = DigestTools.createDigester(hashAlgorithm
								.getCanonicalName());
					} catch (NoSuchAlgorithmException e) {
						// A digester that cannot be created makes newInstance return null.
						return null;
					}
					return new ConversationSignerSignatureSpi(
							ConversationSignerProvider.this, digester);
				}
			};
		}
		// Other types fall back to the entries of the base Provider. The constructor registers
		// none.
		return super.getService(type, algorithm);
	}

	/**
	 * @return The {@link ISigner} used by this provider.
	 */
	protected ISigner getSigner() {
		return signer;
	}

	public void handleException(Exception e) {
		signConversation.completeExceptionally(e);
		// If handleSign has already published a chained conversation, that conversation is failed.
		// Otherwise a failed conversation is published.
		if (externalConversationPromise.isDone()) {
			getExternalConversation().completeExceptionally(e);
		} else {
			setExternalConversation(Conversation.failed(e));
		}
	}

	public IConversation<ISignatureData> handleSign(IToBeSignedData data) {
		signerConversation = getSigner().sign(data);
		signerConversation.whenComplete((signature, failure) -> {
			if (failure != null) {
				signConversation.completeExceptionally(failure);
			} else {
				signConversation.complete(signature);
			}
		});
		// Only a signer that is still running gets the extra stage. The external conversation then
		// runs the signer and afterwards waits on jcaConversation, which handleSuccess completes.
		// A signer that is already done leaves the promise for handleSuccess or handleException.
		if (!signerConversation.isDone()) {
			jcaConversation = new Conversation("jcaConversation");
			jcaConversation.setReplyStage(new ProcessingStage());
			setExternalConversation(signerConversation
					.thenCompose(signature -> jcaConversation));
		}
		return signerConversation;
	}

	public void handleSuccess() {
		// When the chained conversation was published, completing jcaConversation ends it.
		// jcaConversation is assigned only in handleSign.
		if (externalConversationPromise.isDone()) {
			jcaConversation.complete(null);
		} else {
			setExternalConversation(Conversation.completed(null));
		}
	}

	protected void setExternalConversation(
			IConversation<Void> externalConversation) {
		externalConversationPromise.finish(externalConversation);
	}
}
