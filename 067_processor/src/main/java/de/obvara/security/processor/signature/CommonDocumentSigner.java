package de.obvara.security.processor.signature;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.SignedDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;
import de.obvara.tools.conversation.driver.ConversationDriver;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.trusted.ITrustedLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CompletionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation for an operation that creates signatures for a document.
 */
public abstract class CommonDocumentSigner
	extends CommonDocumentProcessor
	implements IDocumentSigner, IConversationSupport<ISignatureContainer> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
		.getLogger(CommonDocumentSigner.class);

	/**
	 * A collection containing all core hash algorithm names.
	 */
	public static final Collection<String> DIGEST_ALGORITHMS_ALL = Arrays
		.asList(new String[] { "SHA-1", //$NON-NLS-1$
			"SHA-256", //$NON-NLS-1$
			"SHA-384", //$NON-NLS-1$
			"SHA-512", //$NON-NLS-1$
			"RIPEMD160", //$NON-NLS-1$
			"RIPEMD256" }); //$NON-NLS-1$

	private Set<IX509AttributeCertificate> attributeCertificates;

	/**
	 * Set by getConversation. While it is false, basicRun blocks until the conversation completes.
	 */
	private boolean conversationRequested;

	private IConversation<ISignatureContainer> conversation;

	public CommonDocumentSigner(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	protected IConversation<Void> basicPrepare() {
		return Conversation.completed(null);
	}

	@Override
	protected final void basicRun() throws Exception {
		// The callbacks are attached before the synchronous drive, so result, ok() or
		// handleThrowable run in both modes.
		this.conversation = createConversation();
		this.conversation.thenAccept(signature -> {
			setResult(signature);
			ok();
		}).exceptionally(ex -> {
			handleThrowable(ex);
			return null;
		});
		if (!conversationRequested) {
			// run synchronously
			ConversationDriver.get().get(conversation);
		}
	}

	/**
	 * Create the signature for the document. If we get here, all preliminary
	 * checks are already done.
	 * 
	 * To be overwritten in specific document signers.
	 * 
	 * @param digester
	 * 
	 * @return The conversation yielding the signature container
	 */
	protected abstract IConversation<ISignatureContainer> basicSign(
		IDigester digester);

	protected void checkSignedDocumentConsistency()
			throws SignedDocManipulationException {
		ILocator docLocator = getDocument().getLocator();
		if (docLocator instanceof ITrustedLocator) {
			try {
				((ITrustedLocator) docLocator).checkpoint();
			} catch (IOException e) {
				String msg = getSignedDocManipulationMessage();
				throw new SignedDocManipulationException(msg);
			}
		}
	}

	/**
	 * Order: prepare, reject unsaved or unlicensed use, choose a digester and sign, then register
	 * the result. Exceptions are wrapped in CompletionException so the conversation fails with
	 * them as the cause.
	 */
	protected final IConversation<ISignatureContainer> createConversation() {
		return basicPrepare().thenAccept(ignore -> {
			// do some checks before signing
			if (getDocument().isChanged()) {
				Exception e = new DocumentSignerException(
						Msg.getString("CommonDocumentSigner.ExUnsavedChanges")); //$NON-NLS-1$
				throw new CompletionException(e);
			}
			if (!isAuthorized()) {
				LicenseException e = new LicenseException(
						Msg.getString("CommonDocumentSigner.ExLicense")); //$NON-NLS-1$
				throw new CompletionException(e);
			}
		}).thenCompose(ignore -> {
			// select a digester and sign
			IDigester digester = createDigester();
			String hashAlgorithmName = digester.getAlgorithmName();
			// A weak hash algorithm only logs a warning. Signing still proceeds.
			IValidationResult result = AlgorithmTools.checkForWeakHashAlgorithm(
					SignatureEnvironment.get().getPolicy(), hashAlgorithmName);
			if (!result.getNotices().isEmpty()) {
				// show a warning about weak algorithm.
				Log.warn(ValidationTools.getSummary(result));
			}
			Log.trace("basicSign({})", getShortName()); //$NON-NLS-1$
			return basicSign(digester);
		}).thenApply(signature -> {
			// Detached signatures are registered as attachments keyed by their locator path.
			if (signature != null && signature.isDetached()) {
				// register the detached signature for further processing.
				AttachmentTools.addAttachment(signature.getLocator()
						.getPath(), signature.getLocator());
			}
			ISignedDocument signedDoc = SignedDocument
					.lookupSignedDocument(getDocument());
			if (signedDoc != null) {
				// if the document is SignedDocument register the
				// signature
				signedDoc.addSignatureContainer(signature);
			}
			return signature;
		});
	}

	/**
	 * Create a locator for storing the signature data
	 * 
	 * @param source
	 *            A locator identifying the default source of the signature.
	 *            Specific strategies to create new locator identities may make
	 *            use of associated {@link ILocator} identities. The source is
	 *            optional and may be <code>null</code>
	 * 
	 * @return A valid locator for accepting signature data.
	 * 
	 * @exception DocumentSignerException
	 *                If the destination is read only.
	 */
	protected ILocator createDestinationLocator(ILocator source)
			throws DocumentSignerException {
		// The destination comes from the "locator" argument and the source, via the subclass
		// strategy. A read-only destination is rejected before signing output is written.
		ILocator destination = getLocatorCreationStrategy().createLocator(
				getLocator(), source);
		if (destination.isReadOnly()) {
			String msg = Msg.getString(
					"CommonDocumentSigner.ExFileReadOnly", destination.getPath()); //$NON-NLS-1$
			throw new DocumentSignerException(msg);
		}
		return destination;
	}

	/**
	 * The choice comes from the args, the preferred name and the supported names. Subclasses steer
	 * it by overriding those two methods.
	 */
	protected IDigester createDigester() {
		return DigestTools.getDigesterOrSha1(getArgs(),
				getPreferredHashAlgorithmName(),
				getSupportedHashAlgorithmNames());
	}

	/**
	 * Get a collection of attribute certificates the signer could make use of.
	 * 
	 * @return Returns the attributeCertificates.
	 */
	public Set<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	@Override
	public IConversation<ISignatureContainer> getConversation() {
		// Marks the run as asynchronous before start, so basicRun does not block. Start failures
		// come back as a failed conversation, not as a thrown exception.
		conversationRequested = true;
		try {
			start();
			return conversation;
		} catch (Exception e) {
			return Conversation.failed(e);
		}
	}

	protected ILocator getLocator() {
		return ArgTools.getLocator(getArgs(), "locator", null, LocatorFactory //$NON-NLS-1$
				.get());
	}

	protected abstract SignatureLocatorCreationStrategy getLocatorCreationStrategy();

	protected String getPreferredHashAlgorithmName() {
		// Default preference. Device-based signers take their device's when it names one.
		return "SHA-256"; //$NON-NLS-1$
	}

	protected abstract String getSignedDocManipulationMessage();

	/**
	 * Get the list of supported hash algorithms. This may vary from application
	 * to application.
	 * 
	 * @return A Collection containing valid algorithm names for hash
	 *         algorithms/message digest digesters.
	 */
	protected Collection<String> getSupportedHashAlgorithmNames() {
		return DIGEST_ALGORITHMS_ALL;
	}

	/**
	 * Get timestamping service identifier
	 * 
	 * @return An object describing the TimestampService, or a String serving as
	 *         a name.
	 */
	protected Object getTimestampDevice() throws ObjectCreationException {
		// "timestampDevice" takes precedence. Otherwise the "timestampServiceName" string is used,
		// and null is returned when neither is set.
		Object value = getArgs().get("timestampDevice"); //$NON-NLS-1$
		if (value == null) {
			value = ArgTools.getString(getArgs(), "timestampServiceName", null); //$NON-NLS-1$
		}
		return value;
	}

	/**
	 * Is the signer used in an authorized way (checks license restriction)
	 * 
	 * @return True, if used in an authorized way.
	 */
	protected boolean isAuthorized() {
		return LicenseEnvironment.get().isAuthorizedProfessional();
	}

	/**
	 * Set the attribute certificates the signer may make use of.
	 * 
	 * @param attributeCertificates
	 */
	public void setAttributeCertificates(
			Set<IX509AttributeCertificate> attributeCertificates) {
		this.attributeCertificates = attributeCertificates;
	}

}
