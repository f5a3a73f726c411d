/*
 * Drives a batch signature through a remote signing portal, where a
 * SignMePortalGuardedSignActivity creates the signature on the server and returns the result.
 * Preparation either creates a server-side signature process at once, or first runs a registration
 * and then an identity verification interaction when the device enables enrollment and the
 * principal's level is not a sealing level. Committing names the queued tasks and hands them to
 * the activity. It then sends the user through a consent redirect and polls the process state
 * until the activity's task callback delivers the signed bytes, which are converted and completed
 * into the tasks. Changes to the format or options are mapped to a SignMeSignatureFormat and
 * flagged, so that an existing process is recreated before the next task is accepted. init must
 * run before the prepare and commit paths, because it creates the commit conversation and the
 * activity they both use.
 */
package de.obvara.security.device.signme.app.signature;

import de.bdr.signme.api.v2.ApiSession;
import de.bdr.signme.api.v2.ECDSAChallengeSigner;
import de.bdr.signme.api.v2.gen.SignatureProcess;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.app.signature.SignatureItemEvidence;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.signme.common.SignMeOutcomeConsumer;
import de.obvara.security.device.signme.device.SignMeDevice;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.method.cms.attribute.decoder.SignatureTimestampDecoder;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.security.signme.activity.SignMePortalGuardedSignActivity;
import de.obvara.security.signme.common.SignMeSealingLevel;
import de.obvara.security.signme.common.SignMeSignatureFormat;
import de.obvara.security.signme.common.SignMeSignatureLevel;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.zones.Zone;

import java.nio.charset.StandardCharsets;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclass of CommonBatchSigner that sends its prepare, task check and authorized sign steps to
 * the remote process. getDevice casts the device, so it must be a SignMeDevice.
 */
public class SignMeSigner extends CommonBatchSigner {

	/**
	 * Names of the prepare and commit conversations built by the two create methods below.
	 */
	private static final String CONV_SIGN_PREPARE = "signMePrepare";

	private static final String CONV_SIGN_COMMIT = "signMeCommit";

	private static final Logger Log = LoggerFactory
			.getLogger(SignMeSigner.class);

	/**
	 * Returned by getSupportedHashAlgorithmNames. Arrays.asList makes it fixed-size, so callers
	 * cannot add or remove names.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList("SHA-256", "SHA-384", "SHA-512");

	/**
	 * Key under which updateRedirectParamsAttributes and setTag store a value on a conversation.
	 */
	private static final String ATTR_TAG = "tag";

	/**
	 * The current signature format / signature container is requested in this
	 * format. Whenever it changes, the signature process must be recreated.
	 */
	private SignMeSignatureFormat signMeSignatureFormat = SignMeSignatureFormat.CMS_BASIC;

	/**
	 * Created once in init. basicSignAuthorized returns this same instance whenever tasks exist,
	 * and the activity callback completes it.
	 */
	private IConversation<Void> conversationSignCommit;

	/**
	 * Built and configured in init and null before that. setSignMeSignatureFormat checks for null,
	 * but the prepare, commit and poll paths use it directly.
	 */
	private SignMePortalGuardedSignActivity<?> signActivity;

	private final SignMePrincipal principal;

	/**
	 * Basic handling is different from advanced
	 */
	private boolean basicCms;

	/**
	 * An external process id, handed to the sign activity.
	 */
	private String externalProcessId;

	/**
	 * Whenever signature format or signature options change _after_ a signature
	 * process has already been started, the signature process must be recreated
	 * in the server in order to reflect those changes. We cannot simply hand in
	 * them whenever we sign, as the signature format is supplied on signature
	 * process creation only and not on the actual signature.
	 */
	private boolean signatureProcessParamsChanged = false;

	/**
	 * Challenge signer handed to the sign activity for signing cryptographic
	 * challenges.
	 */
	private final ECDSAChallengeSigner challengeSigner;

	/**
	 * Only stores its arguments. Nothing talks to the server here; the activity is built later, in
	 * init.
	 */
	public SignMeSigner(final SignMeDevice device,
			final SignMePrincipal principal,
			final ECDSAChallengeSigner challengeSigner) {
		super(device);
		this.principal = principal;
		this.challengeSigner = challengeSigner;
	}

	@Override
	protected void basicDispose() {
		// After the superclass disposal, both conversations are cancelled without interrupting.
		// Each is null-checked, for example for the commit one when init never ran.
		super.basicDispose();
		{
			IConversation<?> tmpConversation = getConversationSignPrepare();
			if (tmpConversation != null) {
				tmpConversation.cancel(false);
			}
			tmpConversation = getConversationSignCommit();
			if (tmpConversation != null) {
				tmpConversation.cancel(false);
			}
		}
	}

	/**
	 * Returns an already completed conversation when there are no tasks. Otherwise it names the
	 * tasks, pushes them into the activity and starts the consent redirect. It returns the commit
	 * conversation, which completes later from the task callback set up in init. Any failure on
	 * the way goes through SignMeTools.handleError and completes the commit conversation
	 * exceptionally instead of being thrown.
	 */
	protected IConversation<?> basicSignAuthorized() {
		try {
			List<SignatureTask> tempTasks = getTasks();
			if (tempTasks == null || tempTasks.isEmpty()) {
				return Conversation.completed(null);
			}
			basicSignCreateTaskNames(tempTasks);
			signActivity.signUpdate(tempTasks);
			proceedWithSign();
		} catch (Exception e) {
			CommonSecurityException tmpEx = SignMeTools.handleError(e);
			getConversationSignCommit().completeExceptionally(tmpEx);
		}
		return getConversationSignCommit();
	}

	/**
	 * Pairs tasks with evidence items in order: each task takes its item's label, and tasks beyond
	 * the last item keep the default with their index. Example: three tasks and two items give
	 * label one, label two and Sign_Live_Document_2.
	 */
	protected void basicSignCreateTaskNames(List<SignatureTask> tempTasks) {
		Iterator<SignatureItemEvidence> iItemEvidence = getSignatureEvidence()
				.getItems().iterator();
		int index = 0;
		for (SignatureTask task : tempTasks) {
			// local fixed default
			task.name = "Sign_Live_Document_" + index;
			if (iItemEvidence.hasNext()) {
				SignatureItemEvidence itemEvidence = iItemEvidence.next();
				task.name = itemEvidence.getLabel();
			}
			index++;
		}
	}

	/**
	 * Takes the superclass prepare conversation and picks a path for it. With enrollment on and no
	 * sealing level, it runs registration, then verification, then process creation; otherwise it
	 * creates the process directly. The conversation is returned at once and is completed by
	 * proceedWithSignatureProcess once a process exists.
	 */
	@Override
	protected IConversation<Void> basicSignPrepare() {
		IConversation<Void> c;
		{
			c = super.basicSignPrepare();
		}
		if (getDevice().isEnrollmentEnabled() && !isSealingProcess()) {
			proceedWithRegistration(c);
		} else {
			proceedWithSignatureProcess(c);
		}
		return c;
	}

	@Override
	protected IConversation<Void> basicSignTaskCheck(final IToBeSignedData data) {
		// After the superclass check, consumes the change flag. A recreation is only allowed while
		// no task is queued, because the queued tasks would belong to the old process format. If
		// tasks exist, the exception is thrown inside the stage and fails it.
		return super.basicSignTaskCheck(data).thenAccept(ignore -> {
			boolean recreate = signMeSignatureProcessCheck();
			if (recreate) {
				if (tasksSize() > 0) {
					throw new SecurityApplicationException(
							"signature formats are incompatible");
				}
				// signature process has not been started so far
				try {
					createSignatureProcess();
				} catch (Exception e) {
					throw SignMeTools.handleError(e);
				}
			}
		});
	}

	/**
	 * Copies the principal's certificate path onto the signer. createSignatureProcess calls it
	 * right after the principal received the path from the activity.
	 */
	public void buildCertificatePath() {
		try {
			setCertificatePath(getPrincipal().getCertificatePath());
		} catch (SecurityApplicationException e) {
		}
	}

	/**
	 * For basic formats the response is a CMS container. The raw signature value of the first
	 * signer is taken, together with the first token of a signature timestamp attribute if that
	 * signer's unsigned attributes hold one. Other formats pass the response bytes on unchanged.
	 * Any failure is wrapped in a TunnelingException, which onFinished catches to fail the commit
	 * conversation.
	 */
	protected ISignatureData convertSignature(byte[] response) {
		try {
			if (isBasic()) {
				CMSSignature cmsSignature;
				{
					cmsSignature = new CMSSignature(response);
				}
				/*
				 * extract the raw signature value from the CMS container
				 */
				SignerInfo signerInfo = cmsSignature.getSignerInfo(0);
				byte[] encodedSignature = signerInfo.getSignature().getBytes();

				ITimestampToken timestamp = null;
				{
					UnsignedAttributes asn1UnsignedAttrs = cmsSignature
							.getUnsignedAttributes(0);
					if (asn1UnsignedAttrs != null) {
						// Looked up by OID string and decoded with SignatureTimestampDecoder. A
						// missing attribute or an empty token array leaves timestamp null.
						Attribute asn1SignatureTsAttr = asn1UnsignedAttrs
								.get("1.2.840.113549.1.9.16.2.14");
						if (asn1SignatureTsAttr != null) {
							ISignatureTimestampAttribute signatureTsAttr = new SignatureTimestampDecoder()
									.decodeAttribute(asn1SignatureTsAttr);
							ITimestampToken[] timestamps = signatureTsAttr
									.getTimestamps();
							if (timestamps != null && timestamps.length > 0) {
								Log.debug("{} sign-me CMS contains timestamp",
										this);
								timestamp = timestamps[0];
							}
						}
					}
				}
				return ExtendedSignatureData.create(encodedSignature, timestamp);
			} else {
				return SignatureData.create(response);
			}
		} catch (Exception e) {
			throw new TunnelingException(e);
		}
	}

	/**
	 * Yields PSS parameters for the current hash only when the principal's key algorithm is RSA.
	 * No hash yet, or any other algorithm, gives null.
	 */
	protected AlgorithmParameterSpec createAlgorithmParameterSpec() {
		if (getHashAlgorithmName() == null) {
			return null;
		}
		if ("RSA".equals(getEncryptionAlgorithmName())) {
			return PSSEncoding.createPSSParameterSpec(getHashAlgorithmName());
		} else {
			return null;
		}
	}

	/**
	 * Published in ConversationRegistry for the conversation's lifetime. init calls this once.
	 */
	protected IConversation<Void> createConversationSignCommit() {
		IConversation<Void> c = new Conversation<Void>(CONV_SIGN_COMMIT);
		ConversationRegistry.publishForLifetime(c);
		return c;
	}

	protected IConversation<Void> createConversationSignPrepare() {
		IConversation<Void> c = new Conversation<Void>(CONV_SIGN_PREPARE);
		ConversationRegistry.publishForLifetime(c);
		return c;
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return null;
	}

	/**
	 * Builds the text {tag: "value"} and returns its UTF-8 bytes as Base64. For the value alice,
	 * the encoded text is {tag: "alice"}.
	 */
	protected String createRedirectParamValueAttributes(String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("tag: \"");
		sb.append(value);
		sb.append("\"}");
		String string = sb.toString();
		return Base64.getEncoder().encodeToString(
				string.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Cancels any process the activity still holds on the server before asking for a new one, and
	 * publishes that cancellation. The state parameter is set to the commit conversation's handle
	 * before signPrepare runs. Afterwards the activity's certificate path is stored on the
	 * principal and copied to the signer, and the new process id is published.
	 */
	protected void createSignatureProcess() throws Exception {
		SignatureProcess oldProcess = signActivity.getSignatureProcess();
		if (oldProcess != null) {
			getPartnerSession().cancelSignatureProcess(
					oldProcess.getSignatureProcessId());
			publish("signme.signatureProcess.canceled", "sign");
		}
		// init new signature process
		updateRedirectParamsState(signActivity, getConversationSignCommit());
		SignatureProcess process = signActivity.signPrepare();
		//
		getPrincipal().setCertificatePath(signActivity.getCertificatePath());
		buildCertificatePath();
		publishPropertyPut("signatureProcessId",
				process.getSignatureProcessId());
		publish("signme.signatureProcess.created", "sign");
	}

	/**
	 * Each task's digest sets the hash algorithm, and with it the parameter spec. If that fails,
	 * only this task's conversation fails; the task is still returned.
	 */
	@Override
	protected SignatureTask createSignatureTask(IToBeSignedData data) {
		SignatureTask task = super.createSignatureTask(data);
		try {
			setHashAlgorithmName(data.getDigest().getAlgorithmName());
		} catch (Exception e) {
			task.conversation.completeExceptionally(e);
		}
		return task;
	}

	public ECDSAChallengeSigner getChallengeSigner() {
		return challengeSigner;
	}

	protected IConversation<Void> getConversationSignCommit() {
		return conversationSignCommit;
	}

	@Override
	public SignMeDevice getDevice() {
		return (SignMeDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		return getPrincipal().getEncryptionAlgorithmName();
	}

	public String getExternalProcessId() {
		return externalProcessId;
	}

	/**
	 * Every server call in this class uses the device's session, and init hands the same session
	 * to the activity.
	 */
	protected ApiSession getPartnerSession() {
		return getDevice().getPartnerSession();
	}

	@Override
	public SignMePrincipal getPrincipal() {
		return principal;
	}

	protected SignMeSignatureFormat getSignMeSignatureFormat() {
		return signMeSignatureFormat;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	/**
	 * Creates the commit conversation and the sign activity, then copies device settings and
	 * principal data into the activity. The callback turns activity outcomes into conversation
	 * outcomes. A cancellation cancels both conversations, and a failure completes both
	 * exceptionally with the unwrapped cause. Success converts each returned byte array, completes
	 * the tasks and then the commit conversation.
	 */
	@Override
	public void init() {
		super.init();
		conversationSignCommit = createConversationSignCommit();
		signActivity = new SignMePortalGuardedSignActivity<>();
		signActivity.setSession(getPartnerSession());
		signActivity.setQueryString(getDevice().getQueryStringSignature());
		signActivity.setQueryStringRegistration(getDevice()
				.getQueryStringRegistration());
		signActivity.setQueryStringVerification(getDevice()
				.getQueryStringVerification());
		signActivity
				.setIdentityVerificationType(getDevice()
						.getIdentityVerificationType());
		signActivity.setCheckConfirmationEmail(getDevice()
				.isCheckConfirmationEmail());
		signActivity
				.setRedirectUriProvider(getDevice().getRedirectUriProvider());
		signActivity.setUsername(getPrincipal().getUsername());
		signActivity.setSignerStatus(getPrincipal().getStatus());
		signActivity.setSignatureLevel(getPrincipal().getSignatureLevel());
		signActivity.setChallengeSigner(getChallengeSigner());
		signActivity.setExternalProcessId(getExternalProcessId());
		signActivity.setSignatureFormat(getSignMeSignatureFormat());
		signActivity.addTaskCallback(new TaskCallbackAdapter<List<byte[]>>() {

			protected void onFailedCancellation(TaskFailed exception) {
				publish("signme.signatureProcess.cancel", "sign");
				// fire actual events upwards
				IConversation<?> tmpConversation = getConversationSignPrepare();
				if (tmpConversation != null) {
					tmpConversation.cancel(false);
				}
				tmpConversation = getConversationSignCommit();
				if (tmpConversation != null) {
					tmpConversation.cancel(false);
				}
			}

			protected void onFailedException(TaskFailed exception) {
				Throwable unwrapped = ExceptionTools.unwrap(exception);
				publish("signme.signatureProcess.fail", "sign");
				// fire actual events upwards
				IConversation<?> tmpConversation = getConversationSignPrepare();
				if (tmpConversation != null) {
					tmpConversation.completeExceptionally(unwrapped);
				}
				tmpConversation = getConversationSignCommit();
				if (tmpConversation != null) {
					tmpConversation.completeExceptionally(unwrapped);
				}
			}

			@Override
			protected void onFinished(List<byte[]> result) {
				// The converted list keeps the order of result when handed to tasksComplete. A
				// conversion failure completes the commit conversation exceptionally, and the
				// tasks are then not completed here.
				try {
					publish("signme.signatureProcess.ok", "sign");
					List<ISignatureData> signatures = result.stream()
							.map(signature -> convertSignature(signature))
							.toList();
					//
					tasksComplete(signatures);
					getConversationSignCommit().complete(null);
				} catch (Exception e) {
					getConversationSignCommit().completeExceptionally(e);
				}
			}
		});
	}

	public boolean isBasic() {
		return getSignMeSignatureFormat().isBasic();
	}

	public boolean isBasicCms() {
		return basicCms;
	}

	/**
	 * False when there is no principal; otherwise it reports whether the principal's signature
	 * level is a sealing level.
	 */
	protected boolean isSealingProcess() {
		return getPrincipal() != null
				&& getPrincipal().getSignatureLevel().isSealing();
	}

	/*
	 * whenever we started a signature process which reported "pending", we must
	 * be able to generate a new state on every subsequent poll
	 */
	protected void proceedWithPoll() {
		Log.debug("{} proceedWithPoll", this);
		updateRedirectParamsState(signActivity, getConversationSignCommit());
		IReplyStage replyStage = new ProcessingStage(
				getProcessingMessageExpanded());
		// The ack consumer is bound to the current Zone, so each later acknowledgement of the
		// processing stage runs one more state check there.
		Consumer ack = Zone
				.wrap(Zone.getCurrent(), response -> signActivity
						.checkSignatureProcessState());
		replyStage.onAck(ack);
		getConversationSignCommit().setReplyStage(replyStage);
		// we want to trigger the first regular poll
		signActivity.checkSignatureProcessState();
	}

	/**
	 * Sets the state parameter to the prepare conversation c, enters the registration interaction,
	 * and continues with verification once that interaction completes. Failures go to
	 * signActivity.fail after SignMeTools.handleError. The redirect stage is only installed while
	 * the interaction is still open. It is out of band when no redirect URI provider is set or the
	 * device asks for out-of-band registration.
	 */
	protected void proceedWithRegistration(IConversation<Void> c) {
		// configure state
		updateRedirectParamsState(signActivity, c);
		//
		IInteraction<Void, Void> interaction = signActivity
				.enterRegistrationInteraction();
		interaction.getStage().thenAccept(
				result -> proceedWithVerification(c)).exceptionally(ex -> {
			signActivity.fail(SignMeTools.handleError(ex));
			return null;
		});
		if (!interaction.getCompletable().isDone()) {
			String processUrl = signActivity.getRegistrationInteractionUrl();
			boolean oob = signActivity.getRedirectUriProvider() == null
					|| getDevice().isRegistrationOutOfBand();
			ConversationServiceTools.setOobActive(c, oob);
			HttpRedirectStage stage = new HttpRedirectStage(processUrl, oob,
					false);
			stage.setName(getDevice().getRegistrationWindowName());
			stage.setSpecs(getDevice().getRegistrationWindowSpecs());
			String msg = PACKAGE.Messages.getString(
					"SignMeSigner.registration.processing.message");
			stage.onAck(new SignMeOutcomeConsumer(msg, c, interaction
					.getCompletable()));
			c.setReplyStage(stage);
		}
	}

	/**
	 * Same pattern as registration, but on the commit conversation with the consent interaction.
	 * Once consent completes, proceedWithPoll starts polling the process state.
	 */
	protected void proceedWithSign() {
		// configure state
		updateRedirectParamsState(signActivity, getConversationSignCommit());
		IInteraction<Void, Void> interaction = signActivity
				.enterConsentInteraction();
		interaction.getStage().thenAccept(result -> proceedWithPoll())
				.exceptionally(ex -> {
					signActivity.fail(SignMeTools.handleError(ex));
					return null;
				});
		if (!interaction.getCompletable().isDone()) {
			String processUrl = signActivity.getConsentInteractionUrl();
			// The out-of-band flag is also recorded on the commit conversation, and the stage uses
			// the device's consent window name and specs.
			boolean oob = signActivity.getRedirectUriProvider() == null
					|| getDevice().isConsentOutOfBand();
			ConversationServiceTools.setOobActive(getConversationSignCommit(),
					oob);
			HttpRedirectStage stage = new HttpRedirectStage(processUrl, oob,
					false);
			stage.setName(getDevice().getConsentWindowName());
			stage.setSpecs(getDevice().getConsentWindowSpecs());
			stage.onAck(new SignMeOutcomeConsumer(
					getProcessingMessageExpanded(),
					getConversationSignCommit(), interaction.getCompletable()));
			getConversationSignCommit().setReplyStage(stage);
		}
	}

	/**
	 * Completes the prepare conversation only after a process exists. On failure this method does
	 * not complete it; the converted error goes to signActivity.fail instead.
	 */
	protected void proceedWithSignatureProcess(IConversation<Void> c) {
		try {
			createSignatureProcess();
			c.complete(null);
		} catch (Exception e) {
			signActivity.fail(SignMeTools.handleError(e));
		}
	}

	/**
	 * Uses the attributes redirect parameter, which carries the username, instead of the state
	 * parameter. The verification process id, the redirect stage and the created, ok, cancel and
	 * fail events are only set up while the interaction is still open. Process creation follows
	 * through proceedWithSignatureProcess.
	 */
	protected void proceedWithVerification(IConversation<Void> c) {
		// configure attributes redirect parameter
		updateRedirectParamsAttributes(signActivity, c);
		//
		IInteraction<Void, Void> interaction = signActivity
				.enterVerificationInteraction();
		CompletionStage<?> completionStage = interaction.getStage();
		if (!interaction.getCompletable().isDone()) {
			publishPropertyPut("verificationProcessId",
					signActivity.getIdentityVerificationProcessId());
			publish("signme.verificationProcess.created", "sign"); //$NON-NLS-1$
			//
			String processUrl = signActivity
					.getIdentityVerificationInteractionUrl();
			boolean oob = signActivity.getRedirectUriProvider() == null
					|| getDevice().isVerificationOutOfBand();
			ConversationServiceTools.setOobActive(c, oob);
			HttpRedirectStage stage = new HttpRedirectStage(processUrl, oob,
					false);
			stage.setName(getDevice().getVerificationWindowName());
			stage.setSpecs(getDevice().getVerificationWindowSpecs());
			String msg = PACKAGE.Messages.getString(
					"SignMeSigner.verification.processing.message");
			stage.onAck(new SignMeOutcomeConsumer(msg, c, interaction
					.getCompletable()));
			//
			completionStage = completionStage
					.thenAccept(
							ignore -> publish(
									"signme.verificationProcess.ok",
									"sign")) //$NON-NLS-1$
					.exceptionally(e -> {
						// Cancellation and other failures publish different events.
						if (ExceptionTools.isCancellation(e)) {
							publish(
									"signme.verificationProcess.cancel",
									"sign"); //$NON-NLS-1$
						} else {
							publish(
									"signme.verificationProcess.fail",
									"sign"); //$NON-NLS-1$
						}
						return null;
					});
			c.setReplyStage(stage);
		}
		completionStage.thenAccept(
				result -> proceedWithSignatureProcess(c)).exceptionally(ex -> {
			signActivity.fail(SignMeTools.handleError(ex));
			return null;
		});
	}

	public void setBasicCms(boolean basicCms) {
		this.basicCms = basicCms;
	}

	public void setExternalProcessId(String externalProcessId) {
		this.externalProcessId = externalProcessId;
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
		// The parameter spec is rebuilt after every hash change, so an RSA key always gets PSS
		// parameters for the current hash.
		super.setHashAlgorithmName(hashAlgorithmName);
		this.setAlgorithmParameterSpec(createAlgorithmParameterSpec());
	}

	@Override
	public void setSignatureFormat(SignatureFormat family) {
		// Both the format and the options feed the server-side format, so either change remaps it.
		super.setSignatureFormat(family);
		signMeSignatureFormatUpdate();
	}

	@Override
	public void setSignatureOptions(SignatureOptions signatureOptions) {
		super.setSignatureOptions(signatureOptions);
		signMeSignatureFormatUpdate();
	}

	/**
	 * Also forwarded to the activity once it exists. Before init only the field is set, and init
	 * then copies it in.
	 */
	protected void setSignMeSignatureFormat(
			SignMeSignatureFormat signatureFormat) {
		this.signMeSignatureFormat = signatureFormat;
		if (signActivity != null) {
			signActivity.setSignatureFormat(getSignMeSignatureFormat());
		}
	}

	/**
	 * Stores the tag under the same key that updateRedirectParamsAttributes uses.
	 */
	protected void setTag(IConversation c, String tag) {
		c.setAttribute(ATTR_TAG, tag);
	}

	/**
	 * Picks a timestamp variant only when a timestamp is requested without an asynchronous creator
	 * and the principal's level is qualified signature or qualified seal. Basic CMS mode gives a
	 * CMS_BASIC variant. Otherwise a null format or CAdES gives CADES, PAdES gives CADES4PADES,
	 * and anything else gives CMS_BASIC. Example: PAdES with a requested timestamp, no creator and
	 * a qualified level gives CADES4PADES_T. A change only sets the flag here; basicSignTaskCheck
	 * does the recreation later.
	 */
	protected synchronized void signMeSignatureFormatUpdate() {
		boolean addTimestamp = false;
		{
			if (getSignatureOptions().isAddTimestamp()
					&& !getSignatureOptions().hasTimestampCreator()) {
				/*
				 * we only want to check synchronous timestamps when requested
				 * and not having an asynch timestamp creator
				 */

				addTimestamp = getPrincipal().getSignatureLevel() == SignMeSignatureLevel.QUALIFIED
						|| getPrincipal().getSignatureLevel() == SignMeSealingLevel.QUALIFIED_SEAL;
			}
		}
		SignMeSignatureFormat format;
		if (isBasicCms()) {
			format = addTimestamp ? SignMeSignatureFormat.CMS_BASIC_T
					: SignMeSignatureFormat.CMS_BASIC;
		} else {
			if (getSignatureFormat() == null) {
				// defaults to CAdES
				format = addTimestamp ? SignMeSignatureFormat.CADES_T
						: SignMeSignatureFormat.CADES;
			} else if (getSignatureFormat() == SignatureFormat.CAdES) {
				format = addTimestamp ? SignMeSignatureFormat.CADES_T
						: SignMeSignatureFormat.CADES;
			} else if (getSignatureFormat() == SignatureFormat.PAdES) {
				format = addTimestamp ? SignMeSignatureFormat.CADES4PADES_T
						: SignMeSignatureFormat.CADES4PADES;
			} else {
				format = addTimestamp ? SignMeSignatureFormat.CMS_BASIC_T
						: SignMeSignatureFormat.CMS_BASIC;
			}
		}
		SignMeSignatureFormat oldFormat = getSignMeSignatureFormat();
		if (!LangTools.equals(oldFormat, format)) {
			// format has changed
			signatureProcessParamsChanged = true;
		}
		setSignMeSignatureFormat(format);
	}

	/**
	 * Shares the lock with signMeSignatureFormatUpdate. It returns true at most once per change,
	 * because the flag is cleared when consumed. It is only consumed while a process exists, so a
	 * change made before any process stays pending.
	 */
	protected synchronized boolean signMeSignatureProcessCheck() {
		SignatureProcess oldProcess = signActivity.getSignatureProcess();
		if (oldProcess != null && signatureProcessParamsChanged) {
			signatureProcessParamsChanged = false;
			return true;
		}
		return false;
	}

	/**
	 * Both tag hooks return their input unchanged.
	 */
	protected String tagDecode(String value) {
		return value;
	}

	protected String tagEncode(String value) {
		return value;
	}

	/**
	 * Stores the principal's username as the conversation's tag attribute and as the encoded
	 * attributes value. Each update sets both the parameter name and the value, so the most recent
	 * update call decides what the activity uses.
	 */
	protected void updateRedirectParamsAttributes(
			SignMePortalGuardedSignActivity<?> signActivity,
			IConversation conversation) {
		String username = getPrincipal().getUsername();
		conversation.setAttribute(ATTR_TAG, username);
		String tagValue = createRedirectParamValueAttributes(username);
		signActivity.setRedirectParamName("attributes");
		signActivity.setRedirectParamValue(tagValue);
	}

	/**
	 * Passes the given conversation's handle as the state value. This replaces any attributes
	 * parameter set earlier.
	 */
	protected void updateRedirectParamsState(
			SignMePortalGuardedSignActivity<?> signActivity,
			IConversation conversation) {
		String stateValue = conversation.getHandle();
		signActivity.setRedirectParamName("state");
		signActivity.setRedirectParamValue(stateValue);
	}

}
