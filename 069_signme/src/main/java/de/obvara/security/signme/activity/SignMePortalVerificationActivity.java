/*
 * Checks a signer's status with the service and, when the signer cannot sign yet, opens or reuses
 * an identity verification process that the user completes elsewhere. checkVerify turns a
 * SignerStatus into a message, a validation exception and the inlinePossible flag. Both execute
 * and enterIdentityVerificationInteraction call it first and then act on those three results. The
 * interaction path stores the verification process id and URL, which the getters then return.
 * Service errors are converted by SignMeTools.handleError into CommonSecurityException.
 */
package de.obvara.security.signme.activity;

import de.bdr.signme.api.v2.gen.IdentityVerificationProcess;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.SignerStatus;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.signme.common.IdentityVerificationType;
import de.obvara.security.signme.common.Messages;
import de.obvara.security.signme.common.SignMeSignatureLevel;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.activity.SimpleInteraction;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity to complete the "verification"/ "identification" process when using SignMe
 * Portal.
 * 
 * <p>
 * The service is not called asynchronously.
 */
public class SignMePortalVerificationActivity<P extends IActivity<?>> 
	extends SignMeActivity<Void, P> {

	static private final Logger Log = LoggerFactory.getLogger(SignMePortalVerificationActivity.class);

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Result of the last checkVerify call; null when that check produced no error.
	 */
	private CommonSecurityException validationException;

	/**
	 * Set by checkVerify to true when the signer can go on through a verification interaction: an
	 * active verification process URL exists, or identification and token creation are needed.
	 */
	private boolean inlinePossible = false;

	/**
	 * When true and the status reports an active verification URL, that process is reused instead
	 * of a new one being created.
	 */
	private boolean reuseVerificationProcess = true;

	/**
	 * When true, an unconfirmed email address blocks signers at any level, not just BASIC.
	 */
	private boolean checkConfirmationEmail = false;

	private String identityVerificationProcessId;
	
	private String identityVerificationInteractionUrl;
	
	private IdentityVerificationType identityVerificationType = IdentityVerificationType.FT_E_ID;
	
	public SignMePortalVerificationActivity() {
		super();
	}

	public SignMePortalVerificationActivity(P parent) {
		super(parent);
	}

	/**
	 * Checks are tried in order and the first match wins. isForceFail("") matches any username
	 * containing "+fail.", so such users never take the signing-possible branch.
	 */
	protected void checkVerify(SignerStatus status) {
		CommonSecurityException tmpException = null;
		String tmpMessage;
		try {
			if (status == null) {
				inlinePossible = false;
				tmpMessage = Messages.getString("Error.signerNotExisting.label");
				tmpException = new SignerNotExisting(tmpMessage);
			} else if (status.isSigningPossible()
					&& !isForceFail("")) {
				inlinePossible = false;
				tmpMessage = Msg.getString("SignMeVerificationActivity.verificationFinished");
			} else if (status.isSignerExisting()
					&& !isForceFail("signerNotExisting")) {
				// An active verification URL takes priority over every account problem checked
				// below.
				if (status.getActiveIdentityVerficationProcessURL() != null) {
					inlinePossible = true;
					tmpMessage = Msg.getString("SignMeVerificationActivity.activeIdentityVerficationProcessURL.label");
				} else if ((isCheckConfirmationEmail()
						|| getSignatureLevel() == SignMeSignatureLevel.BASIC) 
					&& status.isSignerEmailAddressNeedsConfirmation()
					|| isForceFail("signerEmailAddressNeedsConfirmation")) {
					// Operator precedence groups this as ((checkConfirmationEmail or BASIC level)
					// and unconfirmed email) or forced fail, so the force tag applies on its own,
					// whatever the level.
					inlinePossible = false;
					tmpMessage = Messages.getString("Error.signerEmailAddressNeedsConfirmation.label");
					tmpException = new SignerStatusInsufficient(tmpMessage);
				} else if (status.isSignerPasswordNeedsReset()
						|| isForceFail("signerPasswordNeedsReset")) {
					// This branch and the three after it leave inlinePossible as it was before the
					// call.
					tmpMessage = Messages.getString("Error.signerPasswordNeedsReset.label");
					tmpException = new SignerStatusInsufficient(tmpMessage);
				} else if (status.isSignerPasswordNeedsChangeOfInitPassword()
						|| isForceFail("signerPasswordNeedsChangeOfInitPassword")) {
					tmpMessage = Messages.getString("Error.signerPasswordNeedsChangeOfInitPassword.label");
					tmpException = new SignerStatusInsufficient(tmpMessage);
				} else if (!status.isCoinBalanceSufficient()
						|| isForceFail("coinBalanceInsufficient")) {
					tmpMessage = Messages.getString("Error.coinBalanceInsufficient.label");
					tmpException = new SignerStatusInsufficient(tmpMessage);
				} else if (status.isSignerNeedsToAgreeToTermsAndConditions()
						|| isForceFail("signerNeedsToAgreeToTermsAndConditions")) {
					tmpMessage = Messages.getString("Error.signerNeedsToAgreeToTermsAndConditions.label");
					tmpException = new SignerStatusInsufficient(tmpMessage);
				} else if (status.isSignerNeedsIdentificationAndTokenCreation()) {
					inlinePossible = true;
					tmpMessage = Msg.getString("SignMeVerificationActivity.signerNeedsIdentificationAndTokenCreation.label");
				} else {
					inlinePossible = false;
					tmpMessage = Messages.getString("Error.signingNotPossibleOther.label");
					tmpException = new SignerStatusInsufficient(tmpMessage);
				}
			} else {
				// Reached when the status says the signer does not exist, or when the username
				// holds "+fail.signerNotExisting".
				inlinePossible = false;
				tmpMessage = Messages.getString("Error.signerNotExisting.label");
				tmpException = new SignerNotExisting(tmpMessage);
			}
		} catch (Exception e) {
			// Errors during the check become the validation exception, and their text becomes the
			// message.
			inlinePossible = false;
			tmpException = SignMeTools.handleError(e);
			tmpMessage = ExceptionTools.getMessage(tmpException);
		}
		// Both fields are written on every call, so a passing check sets the validation exception
		// back to null.
		setMessage(tmpMessage);
		setValidationException(tmpException);
		Log.debug("{} checkVerify ({})", getLogLabel(), getMessage());
	}

	/**
	 * Returns an interaction for the caller to drive: already failed, already completed, or
	 * pending until the caller completes the returned future. When a new verification process is
	 * needed, it is created here.
	 */
	public IInteraction<Void, Void> enterIdentityVerificationInteraction() {
		try {
			// do not proceed if status is invalid
			ensureValid();
			// only proceed while this activity is still pending
			if (!isDone()) {
				// The status is fetched fresh on each call instead of reusing a cached one.
				SignerStatus tmpStatus = getSignerStatus();
				checkVerify(tmpStatus);
				// validation failed (signerNotExisting, coinBalanceInsufficient,...)
				if (getValidationException() != null) {
					synchronizeState();
					return SimpleInteraction.failed(null, getValidationException());
				} else {
					// if signing possible => done
					if (tmpStatus.isSigningPossible()) {
						// The signer can already sign, so the activity is marked ok and no
						// external step is needed.
						synchronizeState(); 
						ok();
						return SimpleInteraction.completed(get(), null);
					}
					if (!isInlinePossible()) {
						synchronizeState();
						return SimpleInteraction.failed(null, new SignerStatusInsufficient(getMessage()));
					} else {
						// The status's active URL is read first. If reuse is off or the URL is
						// empty, both the id and the URL are replaced by a newly created process.
						identityVerificationInteractionUrl = tmpStatus.getActiveIdentityVerficationProcessURL();
						if (isReuseVerificationProcess() && !StringTools.isEmpty(identityVerificationInteractionUrl)) {
							// either reuse
							identityVerificationProcessId = tmpStatus.getActiveIdentityVerficationProcessId();
						} else {
							// or create new
							IdentityVerificationProcess verificationProcess = signMeCreateIdentityVerificationProcess();
							identityVerificationProcessId = verificationProcess.getIdentityVerificationProcessId();
							identityVerificationInteractionUrl = verificationProcess.getIdentityVerificationProcessURL();
						}
						CompletableFuture<Void> completable = new CompletableFuture<Void>();
						// whenComplete runs synchronizeState on success and on failure before the
						// other stages. exceptionally rethrows, so the returned stage stays failed
						// after the message is set.
						CompletableFuture<Void> stage = completable //
								.whenComplete((result, ex) -> {
									// make sure we always synchronize state to
									// be up to date
									synchronizeState();
								})//
								.thenAccept(ignore -> {
									Log.debug("{} verification interaction finished", getLogLabel());
									ok();
								}).exceptionally(e -> {
									Exception tmpEx = SignMeTools.handleError(e);
									String error = ExceptionTools.getMessage(tmpEx);
									Log.debug("{} verification interaction failed {}", getLogLabel(), error);
									setMessage(Msg.getString("SignMeVerificationActivity.error.verificationFailed",
											error));
									throw SignMeTools.rethrowable(e);
								}); //
						return new SimpleInteraction<Void, Void>(null, completable, stage);
					}
				}
			} else {
				// if it is done => just return done
				try {
					// The activity is already done, so its current result or failure is passed
					// back without calling the service.
					return SimpleInteraction.completed(null, get());
				} catch (Exception e) {
					return SimpleInteraction.failed(null, e);
				}
			}
		} catch (Exception e) {
			// own catchall section to return an interaction
			CommonSecurityException tmpEx = SignMeTools.handleError(e);
			// Any failure, including from ensureValid, is returned as a failed interaction instead
			// of being thrown.
			setMessage(ExceptionTools.getMessage(tmpEx));
			return SimpleInteraction.failed(null, tmpEx);
		}
	}

	@Override
	protected void execute() throws Exception {
		// The base execution runs before the status check.
		super.execute();
		try {
			SignerStatus tmpStatus = getSignerStatus();
			checkVerify(tmpStatus);
			// The message set by checkVerify is kept. The activity is neither marked ok nor failed
			// here.
			if (getValidationException() != null) {
				// keep error message
			} else {
				if (tmpStatus != null && tmpStatus.isSigningPossible()) {
					ok();
				}
			}
		} catch (Exception e) {
			// Errors are not rethrown. They only become the verification-failed message.
			Exception tmpEx = SignMeTools.handleError(e);
			setMessage(Msg.getString("SignMeVerificationActivity.error.verificationFailed",
					ExceptionTools.getMessage(tmpEx)));
		}
	}

	public String getIdentityVerificationInteractionUrl() {
		// The stored URL is null until enterIdentityVerificationInteraction has chosen a process.
		return createInteractionUrl(identityVerificationInteractionUrl);
	}

	/**
	 * @return Returns the verificationProcessId.
	 */
	public String getIdentityVerificationProcessId() {
		return identityVerificationProcessId;
	}

	/**
	 * @return the identityVerificationType
	 */
	public IdentityVerificationType getIdentityVerificationType() {
		return identityVerificationType;
	}

	/**
	 * The exception found by the last status check, or <code>null</code> if
	 * the check passed.
	 */
	public CommonSecurityException getValidationException() {
		return validationException;
	}

	/**
	 * @return the checkConfirmationEmail
	 */
	public boolean isCheckConfirmationEmail() {
		return checkConfirmationEmail;
	}

	// generic method to support "+fail." augmentation
	private boolean isForceFail(String tag) {
		// For example, a username "anna+fail.coinBalanceInsufficient" makes
		// isForceFail("coinBalanceInsufficient") and isForceFail("") both return true.
		return getUsername().contains("+fail." + tag);
	}

	/**
	 * @return the inlinePossible
	 */
	public boolean isInlinePossible() {
		return inlinePossible;
	}

	/**
	 * @return the reuseVerificationProcess
	 */
	public boolean isReuseVerificationProcess() {
		return reuseVerificationProcess;
	}

	/**
	 * @param checkConfirmationEmail
	 *            the checkConfirmationEmail to set
	 */
	public void setCheckConfirmationEmail(boolean checkConfirmationEmail) {
		this.checkConfirmationEmail = checkConfirmationEmail;
	}

	/**
	 * @param verificationProcessId
	 *            The verificationProcessId to set.
	 */
	public void setIdentityVerificationProcessId(String verificationProcessId) {
		this.identityVerificationProcessId = verificationProcessId;
	}

	/**
	 * @param identityVerificationType the identityVerificationType to set
	 */
	public void setIdentityVerificationType(IdentityVerificationType identityVerificationType) {
		this.identityVerificationType = identityVerificationType;
	}

	/**
	 * @param reuseVerificationProcess
	 *            the reuseVerificationProcess to set
	 */
	public void setReuseVerificationProcess(boolean reuseVerificationProcess) {
		this.reuseVerificationProcess = reuseVerificationProcess;
	}

	/**
	 * @param validationException
	 *            The validationException to set.
	 */
	public void setValidationException(CommonSecurityException validationException) {
		this.validationException = validationException;
	}

	/**
	 * Create a new {@link IdentityVerificationProcess}.
	 * 
	 * @return a new {@link IdentityVerificationProcess}
	 * 
	 * @throws CommonSecurityException
	 */
	protected IdentityVerificationProcess signMeCreateIdentityVerificationProcess()
		throws CommonSecurityException {
		try {
			RedirectURLs redirectURLs = createRedirectUrls();
			// The process is created for the configured verification type's name and the current
			// username, with the same redirect URLs and external process id used by other
			// activities of this base class.
			IdentityVerificationProcess process = getSession().createIdentityVerificationProcess(
					getIdentityVerificationType().getName(), 
					getUsername(),
					redirectURLs, 
					getExternalProcessId());
			return process;
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}
	}

}
