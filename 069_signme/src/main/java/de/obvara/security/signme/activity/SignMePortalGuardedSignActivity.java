/*
 * Coordinates sign-me registration, identity verification and signing by lazily creating one child
 * activity for each step and handing it the session, redirect settings, username and step options
 * held here. Each child is built on first access through its getter and kept in a field until
 * resetState drops it. Registration and verification children get a ForwardFailure callback bound
 * to this activity, and the sign child a ForwardTermination callback. Registration and
 * verification interactions are wrapped so that this activity's state is synchronized once their
 * stage completes. Setters for the signer, signature format and redirect parameters also push the
 * new value into children already created.
 */
package de.obvara.security.signme.activity;

import de.bdr.signme.api.v2.ECDSAChallengeSigner;
import de.bdr.signme.api.v2.gen.IdentityVerificationState;
import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.SignatureProcess;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.signme.common.IdentityVerificationType;
import de.obvara.security.signme.common.SignMeSignatureFormat;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.activity.StagedInteraction;
import de.obvara.tools.concurrent.ForwardFailure;
import de.obvara.tools.concurrent.ForwardTermination;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;
import java.util.concurrent.CompletionStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignMePortalGuardedSignActivity<P extends IActivity<?>> extends SignMeActivity<List<byte[]>, P> {

	private static final Logger Log = LoggerFactory.getLogger(SignMePortalGuardedSignActivity.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private SignMePortalRegistrationActivity<?> registrationActivity;

	private SignMePortalVerificationActivity<?> verificationActivity;

	/**
	 * Null means not yet computed; isRegistrationConfirmed fills it and resetCache sets it back to
	 * null.
	 */
	private Boolean registrationConfirmed;

	private SignMePortalSignActivity<?> signActivity;

	private IdentityVerificationType identityVerificationType;

	/**
	 * Copied into the verification child only when that child is created, so a later change does
	 * not reach an existing child.
	 */
	private boolean checkConfirmationEmail = false;

	private SignMeSignatureFormat signatureFormat;

	/**
	 * The two query strings are read only when the verification or registration child is created;
	 * their setters do not forward to existing children.
	 */
	private String queryStringVerification;

	private String queryStringRegistration;

	/**
	 * Challenge signer used for ECDSA signature creation
	 * 
	 */
	private ECDSAChallengeSigner challengeSigner;

	public SignMePortalGuardedSignActivity() {
		super();
	}

	public SignMePortalGuardedSignActivity(P parent) {
		super(parent);
	}

	/**
	 * Validates this activity first, then delegates, creating the sign child if it does not exist
	 * yet.
	 */
	public void checkSignatureProcessState() {
		ensureValid();
		getSignActivity().checkSignatureProcessState();
	}

	/**
	 * The child is entered here, so setup errors are caught: the message is set and the child is
	 * failed with the handled exception. The failed child is still returned and cached by
	 * getRegistrationActivity, and later calls see it until resetState.
	 */
	protected SignMePortalRegistrationActivity createRegistrationActivity() {
		SignMePortalRegistrationActivity activity = new SignMePortalRegistrationActivity<>();
		try {
			activity.addTaskCallback(new ForwardFailure(this));
			activity.setSession(getSession());
			activity.setQueryString(getQueryStringRegistration());
			activity.setRedirectUriProvider(getRedirectUriProvider());
			activity.setRedirectParamValue(getRedirectParamValue());
			activity.setRedirectParamName(getRedirectParamName());
			activity.setUsername(getUsername());
			activity.setIdentity(getIdentity());
			activity.enter();
			Log.debug("{} createRegistrationActivity finished", getLogLabel());
		} catch (Exception e) {
			Exception tmpEx = SignMeTools.handleError(e);
			String error = ExceptionTools.getMessage(tmpEx);
			setMessage(Msg.getString("SignMeRegistrationActivity.error.registrationFailed", error));
			Log.debug("{} createRegistrationActivity failed ({})", getLogLabel(), error);
			activity.fail(tmpEx);
		}
		return activity;
	}

	/**
	 * Any state other than UNVERIFIED counts as confirmed, so UNVERIFIED gives false and any other
	 * state gives true. A null identity or a null state gives false, and a CommonSecurityException
	 * is only logged and also gives false.
	 */
	protected Boolean createRegistrationConfirmed() {
		try {
			Person identity = getIdentity();
			if (identity == null) {
				return false;
			}
			IdentityVerificationState state = identity.getIdentityVerificationState();
			Log.debug("{} createRegistrationConfirmed result {}", getLogLabel(), state);
			return (state != null) && (!state.equals(IdentityVerificationState.UNVERIFIED));
		} catch (CommonSecurityException e) {
			Exception tmpEx = SignMeTools.handleError(e);
			String error = ExceptionTools.getMessage(tmpEx);
			Log.debug("{} createRegistrationConfirmed failed ({})", getLogLabel(), error);
			return false;
		}
	}

	/**
	 * Unlike the other two factories, the sign child is neither entered nor guarded by a catch, so
	 * its errors surface from its own methods.
	 */
	protected SignMePortalSignActivity<?> createSignActivity() {
		SignMePortalSignActivity activity = new SignMePortalSignActivity<>();
		activity.addTaskCallback(new ForwardTermination(this));
		activity.setSession(getSession());
		activity.setQueryString(getQueryString());
		activity.setRedirectUriProvider(getRedirectUriProvider());
		activity.setRedirectParamValue(getRedirectParamValue());
		activity.setRedirectParamName(getRedirectParamName());
		activity.setUsername(getUsername());
		activity.setSignatureFormat(getSignatureFormat());
		activity.setChallengeSigner(getChallengeSigner());
		activity.setSignatureLevel(getSignatureLevel());
		activity.setExternalProcessId(getExternalProcessId());
		return activity;
	}

	protected SignMePortalVerificationActivity createVerificationActivity() {
		SignMePortalVerificationActivity activity = new SignMePortalVerificationActivity<>();
		try {
			activity.setCheckConfirmationEmail(isCheckConfirmationEmail());
			activity.addTaskCallback(new ForwardFailure(this));
			activity.setSession(getSession());
			// The child's verification type is set only when one is configured here, so a null
			// here leaves the child's own value untouched.
			if (getIdentityVerificationType() != null) {
				activity.setIdentityVerificationType(getIdentityVerificationType());
			}
			activity.setQueryString(getQueryStringVerification());
			activity.setRedirectUriProvider(getRedirectUriProvider());
			activity.setRedirectParamValue(getRedirectParamValue());
			activity.setRedirectParamName(getRedirectParamName());
			activity.setUsername(getUsername());
			activity.setSignatureLevel(getSignatureLevel());
			activity.setSignerStatus(getSignerStatus());
			activity.setExternalProcessId(getExternalProcessId());
			activity.enter();
			Log.debug("{} createVerificationActivity finished", getLogLabel());
		} catch (Exception e) {
			Exception tmpEx = SignMeTools.handleError(e);
			String error = ExceptionTools.getMessage(tmpEx);
			setMessage(Msg.getString("SignMeVerificationActivity.error.verificationFailed", error));
			Log.debug("{} createVerificationActivity failed ({})", getLogLabel(), error);
			activity.fail(tmpEx);
		}
		return activity;
	}

	public IInteraction<Void, Void> enterConsentInteraction() {
		ensureValid();
		return getSignActivity().enterConsentInteraction();
	}

	/**
	 * whenComplete runs synchronizeState after success and after failure alike. The returned stage
	 * keeps the original result or exception, so callers still see the failure.
	 */
	public IInteraction<Void, Void> enterRegistrationInteraction() {
		ensureValid();
		IInteraction<Void, Void> interaction = getRegistrationActivity().enterRegistrationInteraction();
		CompletionStage<Void> nextStage = //
				interaction.getStage().whenComplete((result, ex) -> {
					synchronizeState();
				});
		// wrap the interaction so its stage includes the state synchronization
		return StagedInteraction.wrap(interaction, nextStage);
	}

	/**
	 * Same wrapping as the registration interaction, so state is synchronized after the
	 * verification stage ends either way.
	 */
	public IInteraction<Void, Void> enterVerificationInteraction() {
		ensureValid();
		IInteraction<Void, Void> interaction = getVerificationActivity().enterIdentityVerificationInteraction();
		CompletionStage<Void> nextStage = //
				interaction.getStage().whenComplete((result, ex) -> {
					synchronizeState();
				});
		// wrap the interaction so its stage includes the state synchronization
		return StagedInteraction.wrap(interaction, nextStage);
	}

	/**
	 * Returns null while no sign child exists rather than creating one just to read the path.
	 */
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return (signActivity == null) ? null : signActivity.getCertificatePath();
	}

	public ECDSAChallengeSigner getChallengeSigner() {
		return challengeSigner;
	}

	/**
	 * Unlike enterConsentInteraction, this does not call ensureValid, but it still creates the
	 * sign child if needed.
	 */
	public String getConsentInteractionUrl() {
		return getSignActivity().getConsentInteractionUrl();
	}

	public String getIdentityVerificationInteractionUrl() {
		return getVerificationActivity().getIdentityVerificationInteractionUrl();
	}

	/**
	 * Returns null without creating the verification child, since creating it would also enter it.
	 */
	public String getIdentityVerificationProcessId() {
		if (verificationActivity == null) {
			return null;
		}
		return verificationActivity.getIdentityVerificationProcessId();
	}

	public IdentityVerificationType getIdentityVerificationType() {
		return identityVerificationType;
	}

	public String getQueryStringRegistration() {
		return queryStringRegistration;
	}

	public String getQueryStringVerification() {
		return queryStringVerification;
	}

	public SignMePortalRegistrationActivity<?> getRegistrationActivity() {
		if (registrationActivity == null) {
			registrationActivity = createRegistrationActivity();
		}
		return registrationActivity;
	}

	public String getRegistrationInteractionUrl() {
		return getRegistrationActivity().getRegistrationInteractionUrl();
	}

	/**
	 * Forces creation, and therefore entering, of the registration child.
	 */
	public SignMeCommonRegistrationActivity.RegistrationProperties getRegistrationProperties() {
		return getRegistrationActivity().getProperties();
	}

	protected SignMePortalSignActivity<?> getSignActivity() {
		if (signActivity == null) {
			signActivity = createSignActivity();
		}
		return signActivity;
	}

	public SignMeSignatureFormat getSignatureFormat() {
		return signatureFormat;
	}

	/**
	 * Returns null if the sign child has not been created, so reading the process never starts
	 * signing setup.
	 */
	public SignatureProcess getSignatureProcess() {
		if (signActivity == null) {
			return null;
		}
		return getSignActivity().getSignatureProcess();
	}

	public SignMePortalVerificationActivity<?> getVerificationActivity() {
		if (verificationActivity == null) {
			verificationActivity = createVerificationActivity();
		}
		return verificationActivity;
	}

	/**
	 * Gives the same result as getIdentityVerificationInteractionUrl.
	 */
	public String getVerificationInteractionUrl() {
		return getVerificationActivity().getIdentityVerificationInteractionUrl();
	}

	public boolean isCheckConfirmationEmail() {
		return checkConfirmationEmail;
	}

	/**
	 * Creates and enters the registration child if needed; true only once that child is done.
	 */
	public boolean isRegistered() {
		return getRegistrationActivity().isDone();
	}

	/**
	 * Computed once, then served from the field until resetCache clears it.
	 */
	public boolean isRegistrationConfirmed() {
		if (registrationConfirmed == null) {
			registrationConfirmed = createRegistrationConfirmed();
		}
		return registrationConfirmed;
	}

	public boolean isVerified() {
		return getVerificationActivity().isDone();
	}

	@Override
	protected void resetCache() {
		super.resetCache();
		Log.debug("{} resetCache", getLogLabel());
		registrationConfirmed = null;
		if (registrationActivity != null) {
			registrationActivity.resetCache();
		}
		if (verificationActivity != null) {
			verificationActivity.resetCache();
		}
		if (signActivity != null) {
			signActivity.resetCache();
		}
	}

	@Override
	protected void resetState() {
		super.resetState();
		Log.debug("{} resetState", getLogLabel());
		registrationActivity = null;
		signActivity = null;
		verificationActivity = null;
		resetCache();
	}

	/**
	 * Forwarded only to the sign child, the one child that is handed the signer at creation.
	 */
	public void setChallengeSigner(ECDSAChallengeSigner challengeSigner) {
		this.challengeSigner = challengeSigner;
		if (signActivity != null) {
			signActivity.setChallengeSigner(challengeSigner);
		}
	}

	public void setCheckConfirmationEmail(boolean value) {
		this.checkConfirmationEmail = value;
	}

	public void setIdentityVerificationType(IdentityVerificationType identityVerificationType) {
		this.identityVerificationType = identityVerificationType;
	}

	public void setQueryStringRegistration(String queryStringRegistration) {
		this.queryStringRegistration = queryStringRegistration;
	}

	public void setQueryStringVerification(String queryStringVerification) {
		this.queryStringVerification = queryStringVerification;
	}

	@Override
	public void setRedirectParamName(String value) {
		super.setRedirectParamName(value);
		if (signActivity != null) {
			signActivity.setRedirectParamName(value);
		}
		if (registrationActivity != null) {
			registrationActivity.setRedirectParamName(value);
		}
		if (verificationActivity != null) {
			verificationActivity.setRedirectParamName(value);
		}
	}

	@Override
	public void setRedirectParamValue(String value) {
		super.setRedirectParamValue(value);
		if (signActivity != null) {
			signActivity.setRedirectParamValue(value);
		}
		if (registrationActivity != null) {
			registrationActivity.setRedirectParamValue(value);
		}
		if (verificationActivity != null) {
			verificationActivity.setRedirectParamValue(value);
		}
	}

	/**
	 * Forwarded to an existing sign child; a child created later reads it from this activity.
	 */
	public void setSignatureFormat(SignMeSignatureFormat signatureFormat) {
		this.signatureFormat = signatureFormat;
		if (signActivity != null) {
			signActivity.setSignatureFormat(getSignatureFormat());
		}
	}

	/**
	 * signPrepare and signUpdate skip ensureValid and create the sign child on demand.
	 */
	public SignatureProcess signPrepare() throws CommonSecurityException {
		return getSignActivity().signPrepare();
	}

	public void signUpdate(List<SignatureTask> tasks) throws CommonSecurityException {
		getSignActivity().signUpdate(tasks);
	}

}
