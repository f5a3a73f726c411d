package de.obvara.security.app.signature;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationEvidence;
import de.obvara.aaa.authenticate.api.IAuthenticationModule;
import de.obvara.aaa.authenticate.module.composite.CompositeAuthenticationModule;
import de.obvara.security.app.PermissionDenied;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.audit.v2.core.Audit;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.expression.ResolveProperty;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.json.JsonWriter;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Base for signers that run single and batch signing through one lifecycle. Batch mode and the
 * task list change together under lock: tasks is non-null exactly while batch mode is on, because
 * tasksAcquire and tasksRelease set both.
 */
public abstract class CommonSigner extends LocalSecurityApplication implements
		ISigner {

	public static final String LIC_PROPERTY_APP_SIGN = "de.obvara.security.app.sign.account";

	private static IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	public static final String ARG_SIGNATURE_LABEL = "signatureLabel";

	private SignatureFormat signatureFormat;

	private SignatureOptions signatureOptions = SignatureOptions.NONE;

	private String hashAlgorithmName;

	private IX509PublicKeyCertificate certificatePath[];

	private String signatureLabel;

	private IAuthenticationEvidence authorizationEvidence;

	private SignatureEvidence signatureEvidence;

	private IAuthenticationContext authorizationContext;

	private IArgs authorizationArgs;

	private boolean batchMode;

	private List<SignatureTask> tasks;

	private int counter;

	private boolean batchSupport;

	private volatile IConversation<Void> conversationSignPrepare;

	protected CommonSigner(CommonDevice device) {
		super(device);
	}

	/**
	 * Sign a single data item.
	 * 
	 * This method is also called in batch mode for each item of the batch.
	 * 
	 * @return Returns the signature.
	 */
	protected IConversation<ISignatureData> basicSign(IToBeSignedData data) {
		return null;
	}

	/**
	 * Abort a signing sequence.
	 */
	protected IConversation<Void> basicSignAbort() {
		return Conversation.completed(null);
	}

	/**
	 * Start a signing sequence.
	 */
	protected IConversation<Void> basicSignBegin() {
		return Conversation.completed(null);
	}

	/**
	 * Commit a signing sequence.
	 */
	protected IConversation<?> basicSignCommit() {
		// On failure every task still pending is failed with the same cause, so callers waiting on
		// sign() see the error. The rethrow keeps the commit itself failed.
		return doAuthorized(auth -> {
			return basicSignCommitAuthorized().exceptionally(ex -> {
				tasksCompleteExceptionally(ex);
				throw Conversation.rethrowable(ex);
			});
		});
	}

	/**
	 * Sign all collected tasks one after another.
	 */
	protected IConversation<?> basicSignCommitAuthorized() {
		// Tasks are chained so each item starts only after the previous one has completed, in
		// index order. An empty list completes at once. The first failure skips the remaining
		// steps, and those tasks are left for tasksCompleteExceptionally.
		IConversation<?> inner = Conversation.completed(null);
		for (SignatureTask task : getTasks()) {
			inner = inner.thenCompose(ignore -> {
				return basicSignTaskData(task.toBeSignedData).thenApply(sig -> {
					tasksComplete(task, (ISignatureData) sig);
					return task;
				});
			});
		}
		return inner;
	}

	/**
	 * Do some configuration to prepare signing operation; by default the conversation
	 * {@link #createConversationSignPrepare()} made for this {@link #signPrepare()}.
	 */
	protected IConversation<Void> basicSignPrepare() {
		return getConversationSignPrepare();
	}

	protected IConversation<ISignatureData> basicSignTaskData(IToBeSignedData data) {
		try {
			// Runs before every item. Any failure here is returned as a failed conversation
			// instead of being thrown, so it travels the same path as a signing failure. A
			// SecurityApplicationException is passed on unwrapped.
			withdraw();
			// re-authenticate if the restriction check fails
			if (!checkRestriction()) {
				deauthenticate();
				authenticate();
			}
		} catch (LicenseException e) {
			String msg = Msg.getString("CommonSigner.ExLicense");
			return Conversation.failed(new SecurityApplicationException(msg, e));
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		} catch (Exception e) {
			return Conversation.failed(new SecurityApplicationException(e));
		}
		// The trace marks only the synchronous call of basicSign, not completion of the
		// conversation it returns. The finally block writes "leave" even when basicSign throws.
		Trace.get().sample(Level.INFO, "enter signer ");
		try {
			return basicSign(data);
		} finally {
			Trace.get().sample(Level.INFO, "leave signer ");
		}
	}

	/**
	 * Calculate the complete certificate path and set it for the receiver.
	 */
	@Override
	public void buildCertificatePath() {
		// With no certificate the path is empty, not null, so getCertificate returns null.
		if (getCertificate() == null) {
			certificatePath = new IX509PublicKeyCertificate[0];
			return;
		}
		IX509Certificate path[] = ValidationTools
				.getCertificatePath(getCertificate());
		// An unresolvable chain falls back to the signing certificate alone, so element 0 is
		// always the signing certificate.
		if (path == null || path.length == 0) {
			certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
		} else {
			certificatePath = new IX509PublicKeyCertificate[path.length];
			// Every element must be an IX509PublicKeyCertificate, or arraycopy throws
			// ArrayStoreException.
			System.arraycopy(path, 0, certificatePath, 0, path.length);
		}
	}

	/**
	 * The authentication failed.
	 * 
	 * This method is called via a failed future in the
	 * {@link #doAuthorized(Function)} call. You may use
	 * {@link #getAuthorizationEvidence()} to get details of the result.
	 */
	protected void createAuditEntryFailure() {

	}

	/**
	 * The authentication / signing process succeeded.
	 * 
	 * This method is called via a successful future in the
	 * {@link #doAuthorized(Function)} call. This is the place to log
	 * 
	 * <ul>
	 * <li>the signing operation ok
	 * <li>the signature evidence
	 * <li>the authentication details
	 * </ul>
	 * 
	 */
	protected void createAuditEntrySuccess() {
		// Audit failures are only logged, so a completed signature is never turned into a failure
		// by auditing.
		try {
			Map<String, Object> msgParams = new HashMap<>();
			msgParams.put("tx", "signature"); //$NON-NLS-1$
			IX509Certificate cert = getCertificate();
			if (cert != null) {
				msgParams.put("sub", cert.getSubjectX500Principal().getName()); //$NON-NLS-1$
			}
			if (getSignatureEvidence() != null) {
				msgParams.put("sigEvd", getSignatureEvidence().toMap()); //$NON-NLS-1$
			}
			if (getAuthorizationEvidence() != null) {
				msgParams.put("authEvd", getAuthorizationEvidence().toMap()); //$NON-NLS-1$
			}

			String message = JsonWriter.toString(msgParams, 1, 1);

			// If no audit is configured, no entry is written.
			if (Audit.get() != null) {
				Audit.get().log(message);
			}

		} catch (Exception e) {
			Log.warn("{} failed to write audit entry", this, e);
		}
	}

	/**
	 * Create the {@link IAuthenticationModule} for authorizing this signer.
	 * 
	 * @param args
	 * @return {@link IAuthenticationModule}
	 * @throws ObjectCreationException
	 */
	protected IAuthenticationModule createAuthenticationModule(IArgs args)
			throws ObjectCreationException {
		CompositeAuthenticationModule authModule = new CompositeAuthenticationModule();
		authModule.initFromArgs(args);
		return authModule;
	}

	/**
	 * Create the args used for the authorization, including a description of
	 * the items to sign.
	 * 
	 * @param args
	 * @return
	 * @throws ObjectCreationException
	 */
	protected IArgs createAuthorizationArgs(IArgs args)
			throws ObjectCreationException {
		// When called from initFromArgs, createSignatureEvidence has already rejected other types
		// under the same key.
		SignatureEvidence signatureEvidence = (SignatureEvidence) ArgTools
				.getObject(args, "signatureEvidence", null);
		IArgs authArgs = Args.create();
		// Without evidence the args stay empty and no description is shown. With items "a" and "b"
		// the description reads "<b>msg</b></br></br><ul><li>a</li><li>b</li></ul>".
		if (signatureEvidence != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("<b>");
			sb.append(Msg.getString("CommonSigner.authorize.message"));
			sb.append("</b></br></br>");
			sb.append("<ul>");
			for (SignatureItemEvidence item : signatureEvidence.getItems()) {
				sb.append("<li>");
				sb.append(item.getLabel());
				sb.append("</li>");
			}
			sb.append("</ul>");
			authArgs.put("description", sb.toString());
		}
		return authArgs;
	}

	/**
	 * Create the context for authorizing this signer.
	 * 
	 * @param args
	 * @return :IAuthenticationContext
	 * @throws ObjectCreationException
	 */
	protected IAuthenticationContext createAuthorizationContext(IArgs args)
			throws ObjectCreationException {
		IAuthenticationModule authenticationModule = createAuthenticationModule(args);
		return authenticationModule.createContext(null);
	}

	/**
	 * Create an authorization conversation.
	 * 
	 * If {@link #authorizationContext} is null, any signing operation is
	 * allowed.
	 * 
	 * @return {@link IConversation} a conversation to run to gain authorization
	 */
	@SuppressWarnings("unchecked")
	protected IConversation<Void> createAuthorizationConversation() {
		// With no context, signing is allowed without any prompt.
		if (getAuthorizationContext() == null) {
			return Conversation.completed(null);
		}
		return getAuthorizationContext().authenticate(getAuthorizationArgs());
	}

	/**
	 * Create an {@link IPrincipal} from certificate.
	 * 
	 * @param certificate
	 *            The {@link IX509PublicKeyCertificate} to initialize on instance
	 *            of {@link IPrincipal} from
	 * 
	 * @return Returns the {@link IPrincipal} instance.
	 */
	protected IPrincipal createPrincipal(
			IX509PublicKeyCertificate certificate) {
		// a principal of this signer's device for the certificate
		return new CommonX509Principal(getDevice(), certificate,
				CertificateTools.getUniqueIdentifier(certificate)) {
		};
	}

	/**
	 * Create an instance of signature evidence from initialization argument.
	 * 
	 * @param value
	 * @return
	 * @throws ObjectCreationException
	 */
	protected SignatureEvidence createSignatureEvidence(Object value)
			throws ObjectCreationException {
		if (value == null) {
			return null;
		} else if (value instanceof SignatureEvidence) {
			return (SignatureEvidence) value;
		} else {
			throw new ObjectCreationException("invalid argument");
		}
	}

	/**
	 * Create a new {@link SignatureTask}.
	 * 
	 * @param data
	 * @return {@link SignatureTask}
	 */
	protected SignatureTask createSignatureTask(IToBeSignedData data) {
		SignatureTask task = new SignatureTask();
		// The counter is never reset, so indices keep growing across batches of this signer. Only
		// sign() calls this, and it does so under lock.
		task.index = counter++;
		task.toBeSignedData = data;
		task.conversation = new Conversation<>("signature-task-" + task.index);
		return task;
	}

	/**
	 * The core thing when signing: gain authorisation to sign.
	 * 
	 * @return IConversation
	 * 
	 */
	protected IConversation<?> doAuthorized(
			Function<Object, IConversation<?>> function) {
		// Order matters. Authorization runs first. If it completes without authentication, the
		// signer refuses with PermissionDenied. Evidence is cleared only after that check. The
		// success audit runs after the function's result; any failure, including the refusal, goes
		// to the failure audit and is rethrown.
		IConversation<Void> authorizationConversation = createAuthorizationConversation();
		return authorizationConversation.thenCompose(auth -> {
			// a signer not yet authenticated authenticates on first use
			if (!isAuthenticated()) {
				authenticate();
			}
			if (!isAuthenticated()) {
				throw new PermissionDenied("not authenticated");
			}
			setAuthorizationEvidence(null);
			return function.apply(auth);
		}).thenApply(result -> {
			createAuditEntrySuccess();
			return result;
		}).exceptionally(ex -> {
			createAuditEntryFailure();
			throw Conversation.rethrowable(ex);
		});
	}

	protected IArgs getAuthorizationArgs() {
		return authorizationArgs;
	}

	/**
	 * The authentication context for authorizing this signer.
	 * 
	 * @return
	 */
	public IAuthenticationContext getAuthorizationContext() {
		return authorizationContext;
	}

	/**
	 * Retrieve the non-persistent {@link IAuthenticationEvidence} provided
	 * during a signing operation. It is reset during the
	 * {@link #doAuthorized(Function)} sequence.
	 * 
	 * @return Returns the evidence gathered during authentication.
	 */
	public IAuthenticationEvidence getAuthorizationEvidence() {
		return authorizationEvidence;
	}

	/**
	 * Retrieve the certificate containing the public key to be matched.
	 * 
	 * @return - the public key certificate.
	 */
	public IX509PublicKeyCertificate getCertificate() {
		// Null before a path has been set, and also when the path is empty.
		if (getCertificatePath() == null || getCertificatePath().length == 0) {
			return null;
		}
		return getCertificatePath()[0];
	}

	/**
	 * Retrieve the certificate path to validate and verify signatures.
	 * 
	 * @return The signing certificate certificate and all neccessary
	 *         certificates to validate the signatures of the signing
	 *         certificate.
	 */
	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	/**
	 * <p>
	 * Retrieve the hash algorithm name to be used for hashing the items to be
	 * signed.
	 * 
	 * @return The hash algorithm name.
	 */
	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	public String getIconName() {
		return "security/signer"; //$NON-NLS-1$
	}

	/**
	 * Return the key bit size associated with this signer.
	 * 
	 * @return
	 */
	protected int getKeyBitSize() {
		if (getCertificate() == null) {
			return 0;
		}
		return getCertificate().getKeyBitSize();
	}

	/**
	 * Return the key size in bytes associated with this signer.
	 * 
	 * @return The key size in bytes, 0 if there is no certificate.
	 */
	protected int getKeyByteSize() {
		if (getCertificate() == null) {
			return 0;
		}
		int bitSize = getCertificate().getKeyBitSize();
		// Rounds up to whole bytes, e.g. 2048 bits gives 256 and 521 bits gives 66.
		return (bitSize + 7) / 8;
	}

	@Override
	public String getLabel() {
		return "Signature application";
	}

	/**
	 * The name of the preferred hash algorithm, null if there is none.
	 */
	@Override
	public String getPreferredHashAlgorithmName() {
		return null;
	}

	@Override
	public IPrincipal getPrincipal() {
		IX509PublicKeyCertificate certificate = getCertificate();
		if (certificate == null) {
			return null;
		}
		return createPrincipal(certificate);
	}

	/**
	 * Retrieve the signature evidence to sign.
	 * 
	 * The evidence is a non-permanent attribute of the current signing
	 * operation. It is initialized from the args in
	 * {@link #initFromArgs(IArgs)}.
	 * 
	 * @return The signature items to sign.
	 */
	public SignatureEvidence getSignatureEvidence() {
		return signatureEvidence;
	}

	@Override
	public SignatureFormat getSignatureFormat() {
		return signatureFormat;
	}

	/**
	 * @return Returns the signatureLabel.
	 */
	@ResolveProperty(property = ARG_SIGNATURE_LABEL)
	public String getSignatureLabel() {
		// The localized default is applied only on read. The field keeps null, so
		// getSignatureLabelBasic can tell an unset label apart.
		if (this.signatureLabel == null) {
			return Msg.getString("CommonSigner.signatureLabelDefault");
		}
		return this.signatureLabel;
	}

	/**
	 * Return the {@link #signatureLabel} value to act as a fallback, if it is
	 * not initialized.
	 * 
	 * @return
	 */
	protected String getSignatureLabelBasic() {
		return signatureLabel;
	}

	/**
	 * <p>
	 * Retrieve some signature options.
	 * 
	 * @return The signature options.
	 */
	public SignatureOptions getSignatureOptions() {
		return signatureOptions;
	}

	protected List<SignatureTask> getTasks() {
		// A copy is returned under lock, so callers iterate without the lock and are unaffected by
		// concurrent adds. The result is null outside batch mode.
		synchronized (lock) {
			if (tasks == null) {
				return null;
			}
			return new ArrayList<>(tasks);
		}
	}

	@Override
	public void initFromArgs(IArgs args) throws ObjectCreationException {
		// Without the key, the current label is kept. The authorization context is created before
		// its args, and super runs last.
		setSignatureLabel(ArgTools.getString(args, ARG_SIGNATURE_LABEL,
				getSignatureLabelBasic()));
		setSignatureEvidence(createSignatureEvidence(args
				.get("signatureEvidence")));
		setAuthorizationContext(createAuthorizationContext(args));
		setAuthorizationArgs(createAuthorizationArgs(args));
		super.initFromArgs(args);
	}

	/**
	 * @return the batchMode
	 */
	protected boolean isBatchMode() {
		return batchMode;
	}

	/**
	 * Does the signer support the batch interface?
	 * 
	 * @return the batchSupport
	 */
	@Override
	public boolean isBatchSupport() {
		return batchSupport;
	}

	protected void setAuthorizationArgs(IArgs authorizationArgs) {
		this.authorizationArgs = authorizationArgs;
	}

	/**
	 * Set the authentication context to control signer authorization.
	 * 
	 * @param authorizationContext
	 */
	public void setAuthorizationContext(IAuthenticationContext authorizationContext) {
		this.authorizationContext = authorizationContext;
	}

	/**
	 * The evidence is a non-permanent attribute of the current signing
	 * operation.
	 * 
	 * @param authorizationEvidence
	 */
	public void setAuthorizationEvidence(
			IAuthenticationEvidence authorizationEvidence) {
		this.authorizationEvidence = authorizationEvidence;
	}

	/**
	 * @param batchMode
	 *            the batchMode to set
	 */
	protected void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	/**
	 * @param batchSupport
	 *            the batchSupport to set
	 */
	public void setBatchSupport(boolean batchSupport) {
		this.batchSupport = batchSupport;
	}

	/**
	 * @param certificatePath
	 *            The certificatePath to set.
	 */
	protected void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
		this.hashAlgorithmName = hashAlgorithmName;
	}

	/**
	 * The evidence is a non-permanent attribute of the current signing
	 * operation.
	 * 
	 * @param signatureEvidence
	 */
	public void setSignatureEvidence(SignatureEvidence signatureEvidence) {
		this.signatureEvidence = signatureEvidence;
	}

	@Override
	public void setSignatureFormat(SignatureFormat family) {
		this.signatureFormat = family;
	}

	/**
	 * @param signatureLabel
	 *            The signatureLabel to set.
	 */
	public void setSignatureLabel(String signatureLabel) {
		this.signatureLabel = signatureLabel;
	}

	@Override
	public void setSignatureOptions(SignatureOptions signatureOptions) {
		// Null is rejected; NONE stands for no options.
		if (signatureOptions == null) {
			throw new IllegalArgumentException(
					"'signatureOptions' cannot be null"); //$NON-NLS-1$
		}
		this.signatureOptions = signatureOptions;
	}

	/**
	 * Consolidate the interface to the signature lifecycle from the outside.
	 * 
	 * This method acts in the same way for both - single and batch signing.
	 * 
	 * If #isBatchMode() is true, the data is collected and signed on
	 * {@link #signCommit()}. Otherwise a signing sequence is started and
	 * committed for this data alone.
	 * 
	 * In multithread context two calls to {@link #sign(IToBeSignedData)} may
	 * overlap. If one of these calls {@link #signBegin()} and the other
	 * {@link #signCommit()}, things might get weird.
	 * 
	 * @param data
	 *            The raw data to be signed.
	 * 
	 * @return {@link IConversation} The conversation running the signature.
	 */
	@Override
	final public IConversation<ISignatureData> sign(IToBeSignedData data) {
		// The task is created under lock, so its index is unique. In batch mode the task is only
		// queued. In single mode a batch of one is opened, committed and closed.
		synchronized (lock) {

			SignatureTask task = createSignatureTask(data);

			if (isBatchMode()) {
				// collect data while in batch mode
				tasks.add(task);
				// This conversation stays pending until signCommit signs the task, or until
				// signAbort or a failed commit cancels or fails it.
				return task.conversation;
			}
			// single signing mode
			return signBegin().thenCompose(ignore -> {
				// concurrency effect of sign() and signBegin()...
				synchronized (lock) {
					tasks.add(task);
				}
				return signCommit().thenApply(list -> {
					// An empty signature list yields null rather than an exception.
					return list.getSignatures().stream()
							.findFirst()
							.orElse(null);
				});
			});
		}
	}

	/**
	 * Abort the signing in batch mode.
	 */
	@Override
	final public IConversation<Void> signAbort() {
		synchronized (lock) {
			if (!isBatchMode()) {
				return Conversation.failed(new SecurityApplicationException(
						"not in batch mode"));
			}
			// Pending task conversations are cancelled and batch mode is left before
			// basicSignAbort runs.
			tasksRelease();
		}
		return basicSignAbort();
	}

	/**
	 * Explicitly start the batch signature mode.
	 * 
	 * Until a commit or release the signature sequence is in batch mode. This
	 * means that any sign calls are not really executed but collected until the
	 * call to {@link #signCommit()}.
	 */
	@Override
	final public IConversation<Void> signBegin() {
		synchronized (lock) {
			if (isBatchMode()) {
				return Conversation.failed(new SecurityApplicationException(
						"batch mode already started"));
			}
			// Opens batch mode with a fresh, empty task list.
			tasksAcquire();
		}
		return basicSignBegin();
	}

	/**
	 * Do the actual signing process for the collected tasks.
	 * 
	 * @return
	 */
	@Override
	public final IConversation<ISignatureDataList> signCommit() {
		synchronized (lock) {
			// Only the mode check is made under lock. The commit runs outside it.
			if (!isBatchMode()) {
				return Conversation.failed(new SecurityApplicationException(
						"not in batch mode"));
			}
		}
		IConversation<?> conversation = basicSignCommit();
		return conversation.thenApply(ignore -> {
			// The signatures must be read before tasksRelease, which sets tasks to null; after
			// that the list would come back empty.
			ISignatureDataList signatures = tasksGetSignatureDataList();
			tasksRelease();
			return signatures;
		}).exceptionally(ex -> {
			// Tasks already failed by basicSignCommit are done, so the cancel inside tasksRelease
			// leaves them unchanged.
			sendNotificationFailed(ex);
			tasksRelease();
			throw Conversation.rethrowable(ex);
		});
	}

	/**
	 * Explicitly prepare signing.
	 */
	@Override
	final public IConversation<Void> signPrepare() {
		conversationSignPrepare = createConversationSignPrepare();
		return basicSignPrepare();
	}

	/**
	 * Create the conversation preparing the signing, which {@link #basicSignPrepare()} carries
	 * on; by default a completed one.
	 */
	protected IConversation<Void> createConversationSignPrepare() {
		return Conversation.completed(null);
	}

	/**
	 * What identifies the signer to the signing service; by default the unique identifier of the
	 * signing certificate, null without one.
	 */
	public Object getSignerIdentifier() {
		IX509PublicKeyCertificate certificate = getCertificate();
		return certificate == null ? null : CertificateTools.getUniqueIdentifier(certificate);
	}

	/**
	 * The conversation of the last {@link #signPrepare()}, null before the first.
	 */
	protected IConversation<Void> getConversationSignPrepare() {
		return conversationSignPrepare;
	}

	/**
	 * The name of the public key algorithm of the signing certificate ("RSA", "ECDSA" for EC
	 * keys), null without a certificate.
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		IX509PublicKeyCertificate certificate = getCertificate();
		if (certificate == null) {
			return null;
		}
		String algorithm = certificate.getPublicKey().getAlgorithm();
		return "EC".equals(algorithm) ? "ECDSA" : algorithm;
	}

	protected void tasksAcquire() {
		synchronized (lock) {
			setBatchMode(true);
			tasks = new ArrayList<>();
		}
	}

	protected void tasksCancel() {
		List<SignatureTask> tempTasks = getTasks();
		if (tempTasks == null) {
			return;
		}
		tempTasks.stream().forEach(task -> {
			tasksCancel(task);
		});
	}

	protected void tasksCancel(SignatureTask task) {
		Log.info("{} cancelled {}", StringTools.safeString(this), task);
		task.conversation.cancel(false);
	}

	/**
	 * Complete the active batch lifecycle.
	 * 
	 * @param signatures
	 * @throws SecurityApplicationException
	 */
	protected void tasksComplete(List<ISignatureData> signatures)
			throws SecurityApplicationException {
		List<SignatureTask> tempTasks = getTasks();
		if (tempTasks == null) {
			throw new IllegalStateException("tasks not initialized");
		}
		// On a count mismatch no task is completed. Otherwise signatures are matched to tasks by
		// position.
		if (signatures.size() != tempTasks.size()) {
			throw new SecurityApplicationException("device returned "
					+ signatures.size() + " signatures, but "
					+ tempTasks.size() + " were requested.");
		}
		Iterator<ISignatureData> iSignature = signatures.iterator();
		tempTasks.stream().forEach(task -> {
			ISignatureData signature = iSignature.next();
			tasksComplete(task, signature);
		});
	}

	protected void tasksComplete(SignatureTask task, ISignatureData signature) {
		// The use count rises once per signed item.
		incUseCount();
		Log.debug("{} signed {}", StringTools.safeString(this), task);
		task.signatureData = signature;
		task.conversation.complete(task.signatureData);
	}

	protected void tasksCompleteExceptionally(SignatureTask task, Throwable e) {
		// Tasks that are already signed or cancelled keep their outcome.
		if (!task.conversation.isDone()) {
			Log.info("{} failed {}", StringTools.safeString(this), task);
			task.conversation.completeExceptionally(e);
		}
	}

	protected void tasksCompleteExceptionally(Throwable ex) {
		List<SignatureTask> tempTasks = getTasks();
		if (tempTasks == null) {
			return;
		}
		tempTasks.stream().forEach(task -> {
			tasksCompleteExceptionally(task, ex);
		});
	}

	/**
	 * @return Returns the signature data of the current tasks.
	 */
	public ISignatureDataList tasksGetSignatureDataList() {
		List<SignatureTask> tempTasks = getTasks();
		if (tempTasks == null) {
			// Returns an empty list outside batch mode. Tasks not yet signed contribute null
			// entries.
			return SignatureDataList.empty();
		}
		return SignatureDataList.create(tempTasks.stream()
				.map(task -> {
					return task.signatureData;
				})
				.collect(Collectors.toList()));
	}

	/**
	 * Multi-thread facade. If not in batchmode, this makes no sense.
	 * 
	 * @return
	 */
	public List<de.obvara.security.signature.common.IToBeSignedData> tasksGetToBeSignedData() {
		List<SignatureTask> tempTasks = getTasks();
		if (tempTasks == null) {
			// The raw empty list is immutable.
			return Collections.EMPTY_LIST;
		}
		return tempTasks.stream().map(task -> {
			return CommonSingleSigner.toCommon(task.toBeSignedData);
		}).collect(Collectors.toList());
	}

	protected void tasksRelease() {
		synchronized (lock) {
			if (tasks != null) {
				for (SignatureTask task : tasks) {
					// Pending conversations are cancelled so their waiters do not hang once the
					// list is dropped.
					if (!task.conversation.isDone()) {
						task.conversation.cancel(false);
					}
				}
			}
			setBatchMode(false);
			tasks = null;
		}
	}

}
