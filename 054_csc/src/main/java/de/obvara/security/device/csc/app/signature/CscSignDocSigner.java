/*
 * Signs the digests of the queued tasks through the CSC signDoc call. It takes the digests and
 * requires them all to share one digest algorithm, then asks the authorization manager to
 * authorize a credential by signature qualifier for exactly those hashes. It calls signDoc with
 * the returned SAD and with a signature format and conformance level mapped from the signer's
 * settings, and passes the returned signature data to tasksComplete. The credential id comes from
 * the authorization response when present; otherwise the qualifier identifies the credential.
 */
package de.obvara.security.device.csc.app.signature;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.token.AccessToken;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.device.csc.auth.AuthorizationManager;
import de.obvara.security.device.csc.client.ConformanceLevel;
import de.obvara.security.device.csc.client.CscClient;
import de.obvara.security.device.csc.client.CscException;
import de.obvara.security.device.csc.client.SignatureFormat;
import de.obvara.security.device.csc.device.CscDevice;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.zones.Zone;

import java.util.List;

/**
 * A signer for the CSC {@code signatures/signDoc} method.
 * <p>
 * This requires no decoding/encoding of to be signed data objects; instead the
 * hashes to be signed are forwarded to the service.
 */
public class CscSignDocSigner extends CscSigner {
	/**
	 * Key of the custom parameter in the credential authorization response from which sign() takes
	 * the credential id picked during authorization.
	 */
	private static final String CREDENTIAL_ID_PARAMETER_NAME = "credentialID";

	/**
	 * Fixed at construction; sent to credential authorization, and to signDoc only when the
	 * authorization response names no credential.
	 */
	private String signatureQualifier;
	/**
	 * Sent unchanged with every signDoc request; unlike the signHash signer, it is not derived
	 * from a credential's supported algorithms.
	 */
	private SignatureAlgorithm signatureAlgorithm;

	public CscSignDocSigner(CscDevice device, CscClient cscClient, AuthorizationManager authorizationManager,
			String signatureQualifier, SignatureAlgorithm signatureAlgorithm) {
		super(device, cscClient, authorizationManager);
		this.signatureQualifier = signatureQualifier;
		this.signatureAlgorithm = signatureAlgorithm;
	}

	@Override
	public boolean isBasic() {
		return false;
	}

	@Override
	protected IConversation<Void> basicSignAuthorized() {
		var toBeSignedHashes = getDigestsToBeSigned();
		// With no queued tasks the conversation completes at once, and neither the authorization
		// manager nor the service is contacted.
		if (toBeSignedHashes.isEmpty()) {
			return Conversation.completed(null);
		}
		DigestAlgorithm digestAlgorithm;
		// The check runs before any conversation exists, so its exception is turned into a failed
		// conversation here. It throws when the digests use several algorithms or an unknown
		// algorithm name.
		try {
			digestAlgorithm = determineDigestAlgorithm(toBeSignedHashes);
		} catch (CscSignerException exception) {
			return Conversation.failed(exception);
		}
		var hashes = toHashes(toBeSignedHashes);
		var description = getSignatureDescription();
		// The SAD returned by credential authorization is needed by signDoc, so authorization must
		// complete first.
		return authorizeCredential(digestAlgorithm, hashes, description) //
			.thenApply(sadResponse -> sign(signatureAlgorithm, digestAlgorithm, hashes, sadResponse)) //
			.thenAccept(signatures -> tasksComplete(signatures));
	}

	private IConversation<AccessTokenResponse> authorizeCredential(DigestAlgorithm digestAlgorithm,
			List<byte[]> toBeSignedHashes, String description) {
		// The credential id is passed as null, so authorization goes by qualifier alone, together
		// with the hashes and a description joined from the evidence labels.
		return getAuthorizationManager().authorizeCredential(Zone.getCurrent(), getCscClient().getServiceInfo(), null,
				signatureQualifier, digestAlgorithm, toBeSignedHashes, description);
	}

	private List<ISignatureData> sign(SignatureAlgorithm signatureAlgorithm, DigestAlgorithm digestAlgorithm,
			List<byte[]> hashes, AccessTokenResponse sadResponse) throws CscSignerException {
		String credentialId = null;
		// A missing parameter or a non-string value leaves credentialId null.
		if (sadResponse.getCustomParameters().get(
				CREDENTIAL_ID_PARAMETER_NAME) instanceof String parameterValue) {
			credentialId = parameterValue;
		}
		AccessToken sad = sadResponse.getTokens().getAccessToken();

		try {
			// Exactly one of qualifier and credential id is sent: the qualifier only when
			// credentialId is null. The SAD travels as the authorization header.
			return getCscClient().signDoc(sad.toAuthorizationHeader(), credentialId == null ? signatureQualifier : null,
					credentialId, signatureAlgorithm, getCscSignatureFormat(), getCscConformanceLevel(), digestAlgorithm,
					hashes, null);
		} catch (CscException exception) {
			// Wraps the client failure in the signer's own checked exception with a localized
			// message.
			throw new CscSignerException(MESSAGES.getString("CscSigner.signatureCreationFailed"), exception);
		}
	}

	private SignatureFormat getCscSignatureFormat() {
		var wanted = getSignatureFormat();
		// When no format is requested, CAdES is used.
		if (wanted == null) {
			return SignatureFormat.CADES;
		}
		SignatureFormat format = switch (wanted) {
			case CAdES -> SignatureFormat.CADES;
			case PAdES -> SignatureFormat.PADES;
			case XAdES -> SignatureFormat.XADES;
			// Any other family is rejected with an unchecked IllegalArgumentException.
			default -> throw new IllegalArgumentException(MESSAGES.getString("CscSigner.unknownAdesFamily", wanted));
		};
		return format;
	}

	private ConformanceLevel getCscConformanceLevel() {
		SignatureOptions wanted = getSignatureOptions();
		boolean timestamp = wanted.isAddTimestamp();
		// Validation data only matters together with a timestamp. For example, timestamp plus
		// validation data gives ADES_B_LT, timestamp alone gives ADES_B_T, and no timestamp gives
		// ADES_B_B whatever the validation data setting.
		boolean longterm = wanted.getValidationDataOptions() != null
				&& wanted.getValidationDataOptions().isAddValidationData();
		if (timestamp) {
			return longterm ? ConformanceLevel.ADES_B_LT : ConformanceLevel.ADES_B_T;
		} else {
			return ConformanceLevel.ADES_B_B;
		}
	}
}
