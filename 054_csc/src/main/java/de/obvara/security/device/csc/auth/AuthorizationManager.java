package de.obvara.security.device.csc.auth;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.device.csc.client.ServiceInfo;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.zones.IZone;

import java.util.List;

/**
 * Handler for CSC service-level and credential-level authorization.
 */
public interface AuthorizationManager {

	/**
	 * Starts authorization for CSC service level access. At first, the
	 * implementation will try to use a cached, unexpired access token, or
	 * request a new access token from an already given refresh token if
	 * possible (in both cases, the result will be an already completed
	 * conversation). If no access token is available, one or more redirections
	 * may be triggered to obtain the required information from the end user.
	 * Once completed, the returned conversation (according to CSC
	 * authentication, the conversation result will be an
	 * {@link AccessTokenResponse}) can be used to create a CSC client for the
	 * given service.
	 * <p>
	 * Implementations must avoid creating more than a single authorization
	 * conversation per service at a time. Instead, all calls to
	 * {@link #authorizeService(IZone, ServiceInfo)} for a given service must
	 * return the same conversation until it has completed.
	 *
	 * @param zone
	 *            the zone that shall be used for the authorization conversation
	 * @param serviceInfo
	 *            the information about the associated CSC service
	 * @return the conversation for tracking the request
	 */
	public IConversation<AccessTokenResponse> authorizeService(IZone zone, ServiceInfo serviceInfo);

	/**
	 * Starts authorization for CSC credential level access. One or more
	 * redirections may be triggered to obtain the required information from
	 * the end user. The end of the returned conversation (which will return an
	 * {@link AccessTokenResponse}) can be used to create a CSC client for the
	 * given service instance.
	 *
	 * @param zone
	 *            the zone that shall be used for the authorization conversation
	 * @param serviceInfo
	 *            the info about the associated CSC service
	 * @param credentialId
	 *            the CSC credential ID, or <code>null</code> if
	 *            <code>signatureQualifier</code> is specified
	 * @param signatureQualifier
	 *            the CSC signature qualifier, or <code>null</code> if
	 *            <code>credentialId</code> is specified
	 * @param digestAlgorithm
	 *            the digest algorithm of the hashes
	 * @param hashes
	 *            the hashes that will be signed by the credential
	 * @param description
	 *            an optional description that will be shown to the end user
	 *            during authorization
	 * @return a conversation for tracking the request
	 */
	public IConversation<AccessTokenResponse> authorizeCredential(IZone zone,
			ServiceInfo serviceInfo,
			String credentialId,
			String signatureQualifier,
			DigestAlgorithm digestAlgorithm,
			List<byte[]> hashes,
			String description);

	/**
	 * Tries to discard any current access tokens and stop any pending
	 * authorization conversation, so that a subsequent call to
	 * {@link #authorizeService(IZone, ServiceInfo)} must perform the full login
	 * sequence.
	 *
	 * @param serviceInfo
	 *            the info about the associated CSC service
	 */
	public void revokeServiceAccess(ServiceInfo serviceInfo);

}
