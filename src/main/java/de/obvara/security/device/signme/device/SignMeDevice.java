/*
 * Holds one sign-me partner account and the settings for showing sign-me pages during signing.
 * configure fills the shared PartnerAccess from the args before the base configuration runs, and
 * getPartnerSession logs in through it on demand and returns its API session. The remaining state
 * (redirect URI provider, query strings, window names and specs, out-of-band flags, enrollment,
 * confirmation email check, identity verification type) is held as plain properties with getters
 * and setters, none of them validated here. The health monitor is created from the device's args
 * when args are given.
 */
package de.obvara.security.device.signme.device;

import de.bdr.signme.api.v2.ApiSession;
import de.bdr.signme.api.v2.SignMeApiV2Ext;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.health.IHealthMonitor;
import de.obvara.security.device.health.IHealthMonitorTarget;
import de.obvara.security.signme.common.IdentityVerificationType;
import de.obvara.security.signme.common.PartnerAccess;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.net.IUriProvider;

/**
 * A device signing through the sign-me service with one partner account. It holds the partner
 * access (login, API session) and how the sign-me pages are shown: the redirect back to the
 * application, the query strings appended, the browser window names and specs, and whether a
 * step runs out of band (in another browser).
 */
public class SignMeDevice extends CommonDevice<SignMeDeviceProvider> implements
		IHealthMonitorTarget {

	public static final String ARG_PARTNER_PASSWORD = "partnerPassword";

	public static final String ARG_PARTNER_ROLE = "partnerRole";

	public static final String ARG_PARTNER_USER = "partnerUser";

	/**
	 * The client of the sign-me service (a {@link SignMeApiV2Ext} or its instance spec).
	 */
	public static final String ARG_SIGNME_API = "signMeApi";

	/**
	 * False unless set.
	 */
	private boolean checkConfirmationEmail;

	/**
	 * False unless set; the registration and verification flags below work the same way.
	 */
	private boolean consentOutOfBand;

	/**
	 * Null until set, like every window name, window specs and query string field of this class.
	 */
	private String consentWindowName;

	private String consentWindowSpecs;

	private boolean enrollmentEnabled;

	/**
	 * Used unless a caller sets another type.
	 */
	private IdentityVerificationType identityVerificationType = IdentityVerificationType.FT_E_ID;

	/**
	 * Final and created with the device, so configure changes its contents instead of replacing
	 * it, and references from getPartnerAccess see the new values.
	 */
	private final PartnerAccess partnerAccess = new PartnerAccess();

	private String queryStringRegistration;

	private String queryStringSignature;

	private String queryStringVerification;

	/**
	 * Null until set; nothing here supplies a default.
	 */
	private IUriProvider redirectUriProvider;

	private boolean registrationOutOfBand;

	private String registrationWindowName;

	private String registrationWindowSpecs;

	private boolean verificationOutOfBand;

	private String verificationWindowName;

	private String verificationWindowSpecs;

	protected SignMeDevice(SignMeDeviceProvider provider, String id) {
		super(provider, id);
	}

	/**
	 * The partner access comes from the args before super.configure starts the health monitor,
	 * which logs in with it.
	 */
	@Override
	public void configure(IArgs args) throws Exception {
		// The API client may be given as an instance or as its instance spec.
		partnerAccess.setSignMeApi(InstanceSpec.getAsInstance(args, ARG_SIGNME_API, SignMeApiV2Ext.class));
		partnerAccess.setPartnerRole(ArgTools.getString(args, ARG_PARTNER_ROLE, null));
		partnerAccess.setPartnerUser(ArgTools.getString(args, ARG_PARTNER_USER, null));
		// A missing password gives Secret.EMPTY rather than null.
		partnerAccess.setPartnerPassword(ArgTools.getSecretHide(args, ARG_PARTNER_PASSWORD, Secret.EMPTY));
		// If the base configuration throws, the partner access has already been changed by the
		// lines above.
		super.configure(args);
	}

	@Override
	protected IHealthMonitor<?> createHealthMonitor(IArgs args) {
		// as the other remote devices: a monitor only when its args are configured
		if (args == null) {
			// Without args the base implementation decides whether there is any monitor.
			return super.createHealthMonitor(null);
		}
		// The monitor gets the same args this method received.
		SignMeHealthMonitor result = new SignMeHealthMonitor();
		result.setArgs(args);
		return result;
	}

	public String getConsentWindowName() {
		return consentWindowName;
	}

	public String getConsentWindowSpecs() {
		return consentWindowSpecs;
	}

	public IdentityVerificationType getIdentityVerificationType() {
		return identityVerificationType;
	}

	public PartnerAccess getPartnerAccess() {
		return partnerAccess;
	}

	/**
	 * The API session of the partner account, logging in first when there is none.
	 */
	public ApiSession getPartnerSession() {
		try {
			// Login runs on every call; a checked failure is converted by SignMeTools.rethrowable,
			// and because this method declares no checked exception the result is thrown unchecked
			// instead of returning a null session.
			partnerAccess.login();
		} catch (CommonSecurityException e) {
			throw SignMeTools.rethrowable(e);
		}
		// Read after login, so the session reflects the state PartnerAccess reached in that call.
		return partnerAccess.getApiSession();
	}

	public String getQueryStringRegistration() {
		return queryStringRegistration;
	}

	public String getQueryStringSignature() {
		return queryStringSignature;
	}

	public String getQueryStringVerification() {
		return queryStringVerification;
	}

	public IUriProvider getRedirectUriProvider() {
		return redirectUriProvider;
	}

	public String getRegistrationWindowName() {
		return registrationWindowName;
	}

	public String getRegistrationWindowSpecs() {
		return registrationWindowSpecs;
	}

	public String getVerificationWindowName() {
		return verificationWindowName;
	}

	public String getVerificationWindowSpecs() {
		return verificationWindowSpecs;
	}

	public boolean isCheckConfirmationEmail() {
		return checkConfirmationEmail;
	}

	public boolean isConsentOutOfBand() {
		return consentOutOfBand;
	}

	/**
	 * true if unknown users are registered (enrolled) at sign-me before signing.
	 */
	public boolean isEnrollmentEnabled() {
		return enrollmentEnabled;
	}

	public boolean isRegistrationOutOfBand() {
		return registrationOutOfBand;
	}

	public boolean isVerificationOutOfBand() {
		return verificationOutOfBand;
	}

	public void setCheckConfirmationEmail(boolean checkConfirmationEmail) {
		this.checkConfirmationEmail = checkConfirmationEmail;
	}

	public void setConsentOutOfBand(boolean consentOutOfBand) {
		this.consentOutOfBand = consentOutOfBand;
	}

	public void setConsentWindowName(String consentWindowName) {
		this.consentWindowName = consentWindowName;
	}

	public void setConsentWindowSpecs(String consentWindowSpecs) {
		this.consentWindowSpecs = consentWindowSpecs;
	}

	public void setEnrollmentEnabled(boolean enrollmentEnabled) {
		this.enrollmentEnabled = enrollmentEnabled;
	}

	/**
	 * Null is not rejected and replaces the FT_E_ID default.
	 */
	public void setIdentityVerificationType(
			IdentityVerificationType identityVerificationType) {
		this.identityVerificationType = identityVerificationType;
	}

	public void setQueryStringRegistration(String queryStringRegistration) {
		this.queryStringRegistration = queryStringRegistration;
	}

	public void setQueryStringSignature(String queryStringSignature) {
		this.queryStringSignature = queryStringSignature;
	}

	public void setQueryStringVerification(String queryStringVerification) {
		this.queryStringVerification = queryStringVerification;
	}

	/**
	 * The provider is stored as given, with no copy.
	 */
	public void setRedirectUriProvider(IUriProvider redirectUriProvider) {
		this.redirectUriProvider = redirectUriProvider;
	}

	public void setRegistrationOutOfBand(boolean registrationOutOfBand) {
		this.registrationOutOfBand = registrationOutOfBand;
	}

	public void setRegistrationWindowName(String registrationWindowName) {
		this.registrationWindowName = registrationWindowName;
	}

	public void setRegistrationWindowSpecs(String registrationWindowSpecs) {
		this.registrationWindowSpecs = registrationWindowSpecs;
	}

	public void setVerificationOutOfBand(boolean verificationOutOfBand) {
		this.verificationOutOfBand = verificationOutOfBand;
	}

	/**
	 * Window name and specs are set independently per step, so either may stay null while the
	 * other is set.
	 */
	public void setVerificationWindowName(String verificationWindowName) {
		this.verificationWindowName = verificationWindowName;
	}

	public void setVerificationWindowSpecs(String verificationWindowSpecs) {
		this.verificationWindowSpecs = verificationWindowSpecs;
	}
}
