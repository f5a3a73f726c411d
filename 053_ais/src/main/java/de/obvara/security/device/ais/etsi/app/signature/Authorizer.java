package de.obvara.security.device.ais.etsi.app.signature;

import com.nimbusds.oauth2.sdk.token.AccessToken;

import de.obvara.security.app.signature.SignatureEvidence;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.IDigest;

import java.util.List;

/**
 * A service to authorize a list of signature digests.
 */
public interface Authorizer {
	/**
	 * Authorize the signature of the given digests, with the key identified by the given credential
	 * id.
	 *
	 * @param credentialId the credential id to sign with
	 * @param digestsToBeSigned the digests to be signed
	 * @param signatureEvidence signature evidence information
	 * @return a conversation yielding the access token whose value is
	 *         used as {@code Signature Activation Data} (SAD) to finish the remote signature creation
	 */
	IConversation<AccessToken> authorizeSignature(
		String credentialId,
		List<IDigest> digestsToBeSigned,
		@SuppressWarnings("unused") SignatureEvidence signatureEvidence
	);
}
