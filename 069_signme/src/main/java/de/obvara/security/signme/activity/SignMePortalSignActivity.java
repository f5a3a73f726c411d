package de.obvara.security.signme.activity;

import de.bdr.signme.api.v2.ECDSAChallengeSigner;
import de.bdr.signme.api.v2.gen.AccessTokenGrant;
import de.bdr.signme.api.v2.gen.AuthenticationTokenSelector;
import de.bdr.signme.api.v2.gen.Certificate;
import de.bdr.signme.api.v2.gen.ItemProcessingResult;
import de.bdr.signme.api.v2.gen.ItemToBeProcessed;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.SignMeException;
import de.bdr.signme.api.v2.gen.SignatureProcess;
import de.bdr.signme.api.v2.gen.SignatureState;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.common.AuthenticationCanceled;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.signme.common.SignMeSignatureFormat;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.activity.SimpleInteraction;
import de.obvara.tools.exception.ExceptionTools;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity to complete "signing" with SignMe Portal.
 * 
 * <p>
 * Currently this class handles "signing" and "sealing" for SignMe versions based
 * on the REST-/ NetID API v2.0.
 * 
 * <p>
 * The <code>checkSignatureProcessState()</code> method is expected to be called from
 * outside - either by polling or by responding to asynchronous notifications.
 */
public class SignMePortalSignActivity<P extends IActivity<?>> extends SignMeActivity<List<byte[]>, P> {

	static private final Logger Log = LoggerFactory.getLogger(SignMePortalSignActivity.class);

	private static final String AUTH_TOKEN_ADMINISTER = "SIDTK";

	private static final String ROLE_PARTNER = "PARTNER";

	private SignatureProcess signatureProcess;

	private SignMeSignatureFormat signatureFormat = SignMeSignatureFormat.CMS_BASIC;

	private ECDSAChallengeSigner challengeSigner;

	private IX509PublicKeyCertificate[] certificatePath;

	public SignMePortalSignActivity() {
		super();
	}

	public SignMePortalSignActivity(P parent) {
		super(parent);
	}

	/**
	 * Two-step authorization used for sealing. It requests a grant as partner for the current
	 * process, then signs the server's challenge with the challenge signer. signPrepare must have
	 * set the signature process, and a challenge signer must be set.
	 */
	protected void authorizeProcess() throws SignMeException {
		Log.debug("{} entered sealing authorize process", getLogLabel());
		if (getChallengeSigner() == null) {
			throw new SignMeException("no authorization token available");
		}
		Log.trace("{} authorize sealing process for access token grant started", getLogLabel());
		AuthenticationTokenSelector authenticationTokenSelector = new AuthenticationTokenSelector();
		authenticationTokenSelector.setAuthenticationTokenType(AUTH_TOKEN_ADMINISTER);
		authenticationTokenSelector.setUsername(getUsername());
		AccessTokenGrant accessTokenGrant = getSession().authorizeProcess(
				ROLE_PARTNER, 
				authenticationTokenSelector, 
				getSignatureProcess().getSignatureProcessId());
		// Only the challenge flow is supported; a grant that completes in one step is rejected.
		if (!accessTokenGrant.isNeedsStep2()) {
			throw new SignMeException("sealing authorization challenge signing expected");
		}
		Log.trace("{} authorize sealing process for access token grant finished", getLogLabel());
		// Only the first authentication data entry is taken as the challenge, and it is cast to a
		// byte array.
		byte[] challenge = (byte[]) accessTokenGrant.getAuthenticationData().get(0);
		Log.trace("{} authorize sealing process challenge signing started", getLogLabel());
		byte[] signedChallenge = getChallengeSigner().sign(challenge);
		List<byte[]> authenticationDataStep2 = new ArrayList<>();
		authenticationDataStep2.add(signedChallenge);
		getSession().authorizeProcessStep2(authenticationDataStep2);
		Log.trace("{} authorize sealing process challenge signing finished", getLogLabel());
	}

	/**
	 * Check whether the signature process has finished.
	 * <p>
	 * This methods retrieves the current state of the signature process. If the
	 * process is finished, the result (containing all signatures) is get from
	 * the service and the activity is finished.
	 */
	public void checkSignatureProcessState() {
		// Polling and notifications may both call this; returning once done keeps the activity
		// from being finished or failed twice.
		if (isDone()) {
			return;
		}
		try {
			if (signMeGetSignatureProcessIsFinished()) {
				List<byte[]> result = signMeGetSignatureProcessResult();
				finish(result);
			}
		} catch (Exception e) {
			// Failure and cancel states thrown by the status query end here too and fail the
			// activity.
			fail(SignMeTools.handleError(e));
		}
	}

	/**
	 * Create a {@link ItemToBeProcessed} from the given
	 * {@link SignatureTask}. The result is used for signature creation.
	 * 
	 * @param itemsToBeProcessed
	 *            the list of items to add the result to
	 * @param task
	 *            the {@link SignatureTask} defining the item
	 * @throws CommonSecurityException
	 * 
	 */
	protected void createItemToBeProcessed(List<ItemToBeProcessed> itemsToBeProcessed, SignatureTask task)
			throws CommonSecurityException {
		ItemToBeProcessed itemToBeProcessed = new ItemToBeProcessed();
		itemToBeProcessed.setName(SignMeTools.trimItemName(task.name));
		// The service receives the encoded digest, not the data, which matches the digest
		// signature type chosen when the process is created.
		itemToBeProcessed.setContent(task.toBeSignedData.getEncodedDigest());
		itemsToBeProcessed.add(itemToBeProcessed);
	}

	public IInteraction<Void, Void> enterConsentInteraction() {
		// Sealing needs no user consent: authorization runs synchronously and the interaction is
		// returned already completed or failed.
		if (isSealing()) {
			try {
				authorizeProcess();
				Log.debug("{} sealing authorization process finished", getLogLabel());
				return SimpleInteraction.completed(null, null);
			} catch (SignMeException e) {
				return SimpleInteraction.failed(null, e);
			}
		}
		// For signing, the caller completes this future when the user returns from the consent
		// URL; the stage then checks the process state once.
		CompletableFuture<Void> completable = new CompletableFuture<Void>();
		CompletableFuture<Void> stage = completable //
				.thenAccept(ignore -> {
					Log.debug("{} consent interaction finished", getLogLabel());
					checkSignatureProcessState();
				}).exceptionally(e -> {
					Exception tmpEx = SignMeTools.handleError(e);
					String error = ExceptionTools.getMessage(tmpEx);
					Log.debug("{} consent interaction failed {}", getLogLabel(), error);
					// The remote process is cancelled before the activity fails, then the error is
					// rethrown so the returned stage also completes exceptionally.
					signMeCancelSignatureProcess();
					fail(tmpEx);
					throw SignMeTools.rethrowable(tmpEx);
				}); //
		return new SimpleInteraction<Void, Void>(null, completable, stage);
	}

	/**
	 * @return Returns the certificatePath.
	 */
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	/**
	 * @return Returns the challengeSigner.
	 */
	public ECDSAChallengeSigner getChallengeSigner() {
		return challengeSigner;
	}

	public String getConsentInteractionUrl() {
		return createInteractionUrl(getSignatureProcess().getSignatureProcessURL());
	}

	@Override
	public String getLogLabel() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.getLogLabel());
		sb.append(", process ");
		// The label is also used for logging before signPrepare has created a process.
		if (getSignatureProcess() == null) {
			sb.append("undefined");
		} else {
			sb.append(getSignatureProcess().getSignatureProcessId());
		}
		return sb.toString();
	}

	/**
	 * @return Returns the signatureFormat.
	 */
	public SignMeSignatureFormat getSignatureFormat() {
		// A null format falls back to CMS_BASIC, so setting null restores the default.
		return signatureFormat == null ? SignMeSignatureFormat.CMS_BASIC : signatureFormat;
	}

	/**
	 * @return Returns the {@link SignatureProcess}.
	 */
	public SignatureProcess getSignatureProcess() {
		return signatureProcess;
	}

	protected boolean isSealing() {
		return getSignatureLevel().isSealing();
	}

	/**
	 * Cleanup after cancellation: cancel the signature process.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		signMeCancelSignatureProcess();
	}

	public void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	/**
	 * @param challengeSigner
	 *            The challengeSigner to set.
	 */
	public void setChallengeSigner(ECDSAChallengeSigner challengeSigner) {
		this.challengeSigner = challengeSigner;
	}

	/**
	 * @param signatureFormat The signatureFormat to set.
	 */
	public void setSignatureFormat(SignMeSignatureFormat signatureFormat) {
		this.signatureFormat = signatureFormat;
	}

	/**
	 * @param signatureProcess
	 *            The {@link SignatureProcess} to set.
	 */
	public void setSignatureProcess(SignatureProcess signatureProcess) {
		this.signatureProcess = signatureProcess;
	}

	/**
	 * Cancel the current SignatureProcess.
	 * <p>
	 * Current implementation will catch all {@link Exception}s and just log the
	 * fact of a failed cancellation operation.
	 */
	protected void signMeCancelSignatureProcess() {
		// Best effort: this does nothing before a process exists, and failures are only logged so
		// that cancelling inside an error path does not replace the original error.
		try {
			if (getSignatureProcess() == null) {
				return;
			}
			getSession().cancelSignatureProcess(getSignatureProcess().getSignatureProcessId());
		} catch (Exception e) {
			CommonSecurityException tmpEx = SignMeTools.handleError(e);
			Log.warn("{} signMeCancelSignatureProcess failed ({})", getLogLabel(), ExceptionTools.getMessage(tmpEx));
		}
	}

	/**
	 * Create a SignatureProcess without items; items are added later via
	 * {@link #signUpdate(List)}.
	 * 
	 * @return a {@link SignatureProcess}.
	 * 
	 * @throws CommonSecurityException
	 */
	protected SignatureProcess signMeCreateSignatureProcess()
			throws CommonSecurityException {
		RedirectURLs redirectURLs = createRedirectUrls();
		String signatureType = SignMeTools.getSignatureTypeDigest(getSignatureLevel(), getSignatureFormat());
		String signerUsername = getUsername();
		try {
			// The process is created with an empty item list and items are sent later by
			// signUpdate, so signPrepare must run before signUpdate.
			SignatureProcess signatureProcess = getSession().createSignatureProcess(
					signatureType,
					null,
					signerUsername,
					null, 
					new ArrayList<>(),
					redirectURLs, 
					true, 
					getExternalProcessId());
			return signatureProcess;
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	/**
	 * Query the certificate path for the certificate with the given id.
	 * 
	 * @return a {@link List} of {@link Certificate}s
	 * 
	 * @throws CommonSecurityException
	 */
	protected List<Certificate> signMeGetCertificates(String id)
			throws CommonSecurityException {
		try {
			List<Certificate> path = getSession().getCertificate(id, true);
			return path;
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	/**
	 * Query whether a previously created signature process has already been finished.
	 * 
	 * @return a flag indicating whether the process is finished.
	 * 
	 * @throws CommonSecurityException
	 */
	protected boolean signMeGetSignatureProcessIsFinished()
			throws CommonSecurityException {
		String processId = getSignatureProcess().getSignatureProcessId();
		try {
			SignatureProcess process = getSession().getSignatureProcess(processId, false, false, false);
			List<ItemProcessingResult> items = process.getItemsAndTheirProcessingResults();
			// The process counts as finished only when no item is REQUESTED. Items are checked in
			// server order and the first deciding state wins, so a REQUESTED item before a failed
			// one returns false and the failure shows up on a later poll. An empty item list
			// counts as finished.
			for (ItemProcessingResult item : items) {
				SignatureState signatureState = item.getSignatureState();
				switch (signatureState) {
				case REQUESTED:
					// at least one item is still pending
					return false;
				case NOK_ERROR:
				// Error and timeout both end the check with the same exception type, which the
				// catch below passes through handleError.
				case NOK_TIMEOUT:
					// at least one item could not be processed
					throw new SignMeTimeout("Signature " + processId + " failed");
				case CANCELLED:
					// at least one item could not be processed
					throw new AuthenticationCanceled();
				// Any other state does not decide the outcome, and checking continues with the
				// next item.
				default:
				}
			}
			return true;
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	/**
	 * Query the result of a previously created signature process.
	 * 
	 * @return a {@link List} of (signed) data items.
	 * 
	 * @throws CommonSecurityException
	 */
	protected List<byte[]> signMeGetSignatureProcessResult()
			throws CommonSecurityException {
		String processId = getSignatureProcess().getSignatureProcessId();
		try {
			// Same query as the status check except for the first flag; the signed content is read
			// from this response.
			SignatureProcess process = getSession().getSignatureProcess(processId, true, false, false);
			List<ItemProcessingResult> itemProcessingResults = process.getItemsAndTheirProcessingResults();
			// One entry per item, in the order the service returns the items.
			List<byte[]> signatures = new ArrayList<>();
			for (ItemProcessingResult item : itemProcessingResults) {
				signatures.add(item.getContentOrSignedContent());
			}
			return signatures;
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	/**
	 * Update an existing SignatureProcess for Signing with the given 
	 * {@link SignatureTask}s.
	 * 
	 * @throws CommonSecurityException
	 */
	protected void signMeUpdateSignatureProcess(List<SignatureTask> tasks)
			throws CommonSecurityException {
		try {
			// Items keep the order of the given tasks and are sent in one update call.
			List<ItemToBeProcessed> itemsToBeProcessed = new LinkedList<>();
			for (SignatureTask task : tasks) {
				createItemToBeProcessed(itemsToBeProcessed, task);
			}
			getSession().updateSignatureProcess(getSignatureProcess().getSignatureProcessId(), itemsToBeProcessed);
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

	/**
	 * Create the SignatureProcess and determine the certificate path of the
	 * signer certificate.
	 * 
	 * @return a {@link SignatureProcess}.
	 * @throws CommonSecurityException
	 */
	public SignatureProcess signPrepare()
			throws CommonSecurityException {
		Log.trace("{} signPrepare", getLogLabel());
		try {
			setSignatureProcess(signMeCreateSignatureProcess());
			Certificate certificate = getSignatureProcess().getCertificateV2();
			List<Certificate> path = signMeGetCertificates(certificate.getIssuerCertificateId());
			// The path starts with the signer certificate, followed by the issuer chain returned
			// by the service.
			IX509PublicKeyCertificate[]  tempPath = 
				Stream.concat(Stream.of(certificate), path.stream())
				.map(cert -> cert.getCertificate())
				.map(bytes -> {
					try {
						return X509CertificateFactory.get().createCertificate(bytes);
					} catch (CertificateException e) {
						// Lambdas cannot throw checked exceptions; the wrapped exception reaches
						// the outer catch and goes through handleError.
						throw new CompletionException(e);
					}
				})
				.toArray(IX509PublicKeyCertificate[]::new);
			Log.debug("{} signPrepare finished", getLogLabel());
			// The path is set only when every certificate converted; the signature process set
			// above stays in place even if this step fails.
			setCertificatePath(tempPath);
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
		return getSignatureProcess();
	}

	/**
	 * Extends the current SignatureProcess with new tasks.
	 * 
	 * @param tasks the new list of tasks
	 * @throws CommonSecurityException
	 */
	public void signUpdate(List<SignatureTask> tasks)
			throws CommonSecurityException {
		Log.trace("{} signUpdate", getLogLabel());
		try {
			signMeUpdateSignatureProcess(tasks);
			Log.debug("{} signUpdate finished", getLogLabel());
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

}
