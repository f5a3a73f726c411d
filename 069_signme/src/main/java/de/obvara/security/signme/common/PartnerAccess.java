package de.obvara.security.signme.common;

import de.bdr.signme.api.v2.ApiSession;
import de.bdr.signme.api.v2.Credentials;
import de.bdr.signme.api.v2.SignMeApiV2Ext;
import de.bdr.signme.api.v2.gen.TokenCapability;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.signme.activity.SignMeGatewayError;
import de.obvara.tools.crypto.Secret;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one partner's credentials and at most one open API session, shared by all callers.
 */
public class PartnerAccess {

	private static final Logger log = LoggerFactory.getLogger(PartnerAccess.class);

	/**
	 * Create the provider ID for the provided partner username/role pair.
	 *
	 * @param username
	 * @param role
	 * @return
	 */
	public static String createKey(String username, String role) {
		// Nothing is escaped, so different pairs can collide: ("a-b", "c") and ("a", "b-c") both
		// give "a-b-c". A null part becomes "null".
		return username + "-" + role;
	}

	private SignMeApiV2Ext signMeApi;

	private String partnerUser;

	private Secret partnerPassword;

	private String partnerRole;

	private List<TokenCapability> tokenCapabilites;

	private IdentityVerificationType identityVerificationType;

	private ApiSession apiSession;

	/**
	 * The current session, or <code>null</code> if not logged in.
	 *
	 * @return The current session.
	 */
	public ApiSession getApiSession() {
		synchronized (this) {
			return apiSession;
		}
	}

	/**
	 * Derived on every call, so changing the user or role changes the id.
	 */
	public String getId() {
		return createKey(partnerUser, partnerRole);
	}

	public IdentityVerificationType getIdentityVerificationType() {
		return identityVerificationType;
	}

	public Secret getPartnerPassword() {
		return partnerPassword;
	}

	public String getPartnerRole() {
		return partnerRole;
	}

	public String getPartnerUser() {
		return partnerUser;
	}

	public SignMeApiV2Ext getSignMeApi() {
		return signMeApi;
	}

	public List<TokenCapability> getTokenCapabilites() {
		return tokenCapabilites;
	}

	/**
	 * Ensure that we have an active ApiSession to the SignME backend.
	 *
	 * <p>
	 * This method must be called prior to access the api.
	 * </p>
	 *
	 * @throws CommonSecurityException
	 */
	public void login() throws CommonSecurityException {
		// The monitor guards only apiSession, so concurrent callers open at most one session. The
		// setters do not take it.
		synchronized (this) {
			if (apiSession != null) {
				log.info("{} login, existing session", this);
				// The return value is discarded. An existing session is reused without sending
				// credentials again.
				apiSession.getSecurityHeader();
				return;
			}
			log.info("{} login, new session", this);
			try {
				// Any failure here, including an unset password, is wrapped as a
				// SignMeGatewayError. apiSession stays null, so the next login tries again.
				Credentials creds = getSignMeApi().createCredentialsUidPw(getPartnerRole(), getPartnerUser(),
						getPartnerPassword().getString());
				apiSession = getSignMeApi().openAppProviderSession(creds);
			} catch (Exception e) {
				throw new SignMeGatewayError(e);
			}
		}
	}

	/**
	 * Ensure that we do not have an active ApiSession to the SignME backend.
	 *
	 */
	public void logout() {
		synchronized (this) {
			if (apiSession == null) {
				log.info("{} logout, no session", this);
				return;
			}
			log.info("{} logout, close session", this);
			// If close throws, the field still holds the session and a later logout retries the
			// close.
			apiSession.close();
			apiSession = null;
		}
	}

	public void setIdentityVerificationType(IdentityVerificationType identityVerificationType) {
		this.identityVerificationType = identityVerificationType;
	}

	public void setPartnerPassword(Secret partnerPassword) {
		this.partnerPassword = partnerPassword;
	}

	public void setPartnerRole(String partnerRole) {
		this.partnerRole = partnerRole;
	}

	public void setPartnerUser(String partnerUser) {
		this.partnerUser = partnerUser;
	}

	public void setSignMeApi(SignMeApiV2Ext api) {
		this.signMeApi = api;
	}

	public void setTokenCapabilites(List<TokenCapability> tokenCapabilites) {
		this.tokenCapabilites = tokenCapabilites;
	}
}
