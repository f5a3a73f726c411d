/*
 * Signs digests through the CSC signHash call in two phases. Preparation authorizes service
 * access, looks up a credential by user id and selector, and stores it; useCredential then checks
 * the task count against the credential's multisign limit and sets the certificate path. Signing
 * authorizes the service again and derives the digest and signature algorithms from the digests
 * and that stored credential. It then authorizes the credential for the hashes to get a SAD, and
 * calls signHash with both tokens. Preparation must run before signing, because signing reads the
 * stored credential.
 */
package de.obvara.security.device.csc.app.signature;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.Tokens;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.device.csc.auth.AuthorizationManager;
import de.obvara.security.device.csc.client.Credential;
import de.obvara.security.device.csc.client.CredentialSelector;
import de.obvara.security.device.csc.client.CscClient;
import de.obvara.security.device.csc.client.CscException;
import de.obvara.security.device.csc.device.CscDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.zones.Zone;

import java.util.List;

/**
 * A signer for the CSC {@code signatures/signHash} methods.
 * <p>
 * Note that this signer requires "to be signed data" that allows to recompute
 * the actual digests.
 */
public class CscSignHashSigner extends CscSigner {
	/**
	 * May be null; it is passed unchanged to the credential query.
	 */
	private String userId;
	private CredentialSelector credentialSelector;
	/**
	 * Set only in createConversationSignPrepare; it is null until preparation has completed.
	 */
	private Credential selectedCredential;

	public CscSignHashSigner(CscDevice device, CscClient cscClient, AuthorizationManager authorizationManager,
			String userId, CredentialSelector credentialSelector) {
		super(device, cscClient, authorizationManager);
		this.userId = userId;
		this.credentialSelector = credentialSelector;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

	@Override
	protected IConversation<Void> createConversationSignPrepare() {
		// If useCredential throws, for instance when more tasks are queued than the credential's
		// multisign allows, preparation ends without a usable certificate path.
		return authorizeService().thenAccept(accessTokens -> {
			this.selectedCredential = selectCredential(accessTokens);
			useCredential(selectedCredential);
		});
	}

	@Override
	protected IConversation<Void> basicSignAuthorized() {
		var toBeSignedHashes = getDigestsToBeSigned();
		if (toBeSignedHashes.isEmpty()) {
			// nothing to sign
			return Conversation.completed(null);
		}
		// A service access token is requested again here, because signHash needs it as the
		// authorization header alongside the SAD.
		return authorizeService().thenCompose(accessToken -> {
			DigestAlgorithm digestAlgorithm = determineDigestAlgorithm(toBeSignedHashes);
			// Prefers the first credential algorithm whose digest matches, then one whose digest
			// is undefined. For example, SHA-256 digests pick an RSA-with-SHA-256 entry if listed,
			// else a plain RSA entry; if neither exists, it throws.
			SignatureAlgorithm signatureAlgorithm = determineSignatureAlgorithm(selectedCredential, digestAlgorithm);
			var hashes = toHashes(toBeSignedHashes);
			var description = getSignatureDescription();
			return authorizeCredential(selectedCredential, digestAlgorithm, hashes, description)
					.thenApply(sad -> sign(accessToken, selectedCredential, signatureAlgorithm, digestAlgorithm, hashes,
							sad));
		}) //
				.thenAccept(signatures -> tasksComplete(signatures));
	}

	private Credential selectCredential(AccessToken accessToken) throws CscSignerException {
		Credential credential;
		try {
			// The selector decides which of the user's credentials is returned.
			credential = getCscClient().getCredential(accessToken.toAuthorizationHeader(), userId, credentialSelector);
		} catch (CscException exception) {
			throw new CscSignerException(MESSAGES.getString("CscSigner.credentialQueryFailed"), exception);
		}
		// A null result means the selector matched nothing, and the message names the selector.
		if (credential == null) {
			throw new CscSignerException(MESSAGES.getString("CscSigner.noMatchingCredentialFound", credentialSelector));
		}
		return credential;
	}

	private IConversation<AccessToken> authorizeCredential(Credential credential, DigestAlgorithm digestAlgorithm,
			List<byte[]> hashes, String description) {
		// Authorizes by credential id with a null qualifier; only the access token of the response
		// is kept, and it serves as the SAD.
		return getAuthorizationManager().authorizeCredential(Zone.getCurrent(), getCscClient().getServiceInfo(),
				credential.id(), null, digestAlgorithm, hashes, description) //
				.thenApply(AccessTokenResponse::getTokens).thenApply(Tokens::getAccessToken);
	}

	private List<ISignatureData> sign(AccessToken accessToken, Credential credential,
			SignatureAlgorithm signatureAlgorithm, DigestAlgorithm digestAlgorithm, List<byte[]> hashes,
			AccessToken sad) throws CscSignerException {
		try {
			// Two distinct tokens: the service access token goes in the authorization header, and
			// the SAD is sent as its raw string value.
			return getCscClient().signHash(accessToken.toAuthorizationHeader(), credential.id(), signatureAlgorithm,
					digestAlgorithm, hashes, sad.getValue());
		} catch (CscException exception) {
			throw new CscSignerException(MESSAGES.getString("CscSigner.signatureCreationFailed"), exception);
		}
	}
}
