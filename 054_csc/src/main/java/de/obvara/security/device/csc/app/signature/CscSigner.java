package de.obvara.security.device.csc.app.signature;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.Tokens;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.app.signature.SignatureEvidence;
import de.obvara.security.app.signature.SignatureItemEvidence;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.csc.auth.AuthorizationManager;
import de.obvara.security.device.csc.client.Credential;
import de.obvara.security.device.csc.client.CscClient;
import de.obvara.security.device.csc.device.CscDevice;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.zones.Zone;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A <em>signer</em> implementation for CSC signature service interaction.
 * <p>
 * The signer handles service access authorization and high-level control of the flow of
 * communication. The actual signature creation is performed by specific subclasses
 * addressing one of the CSC APIs ({@code signatures/signHash}, {@code signatures/signDoc}).
 * 
 */
public abstract class CscSigner extends CommonBatchSigner {
	protected final static IMessageBundle MESSAGES = MessageTools.getMessageBundle(CscSigner.class);
	protected final Logger logger = LoggerFactory.getLogger(getClass());
	private AuthorizationManager authorizationManager;
	private CscClient cscClient;

	protected CscSigner(CscDevice device, CscClient cscClient, AuthorizationManager authorizationManager) {
		super(device);
		this.cscClient = cscClient;
		this.authorizationManager = authorizationManager;
	}

	@Override
	protected void basicDispose() {
		// Disposing revokes service-level access for this client's service.
		this.authorizationManager.revokeServiceAccess(cscClient.getServiceInfo());
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		// not supported for the moment (?!)
		return null;
	}

	protected AuthorizationManager getAuthorizationManager() {
		return authorizationManager;
	}

	protected CscClient getCscClient() {
		return cscClient;
	}

	protected List<IDigest> getDigestsToBeSigned() {
		// There is one digest per task, in task order. toHashes keeps this order, so hashes line
		// up with tasks.
		return getTasks().stream().map(task -> task.toBeSignedData).map(IDigestSupport::getDigest).toList();
	}

	protected void useCredential(Credential credential) throws CscSignerException {
		// how many hashes may we sign per operation? None are queued yet when preparing before
		// signBegin, as the document signers do.
		int hashCount = getTasks() == null ? 0 : getTasks().size();
		// multisign caps the number of hashes per operation. For example, 5 tasks against a
		// multisign of 3 fail before anything is signed.
		if (hashCount > credential.multisign()) {
			throw new CscSignerException(
					MESSAGES.getString("CscSigner.tooManyHashes", hashCount, credential.multisign()));
		}
		// use all certificates for client side certificate path
		// construction and validation
		setCertificatePath(credential.certificatePath().toArray(IX509PublicKeyCertificate[]::new));
	}

	protected DigestAlgorithm determineDigestAlgorithm(Collection<IDigest> digests) throws CscSignerException {
		List<String> algorithmNames = digests.stream() //
				.map(IDigest::getAlgorithmName) //
				.distinct() //
				.toList();
		// All digests must share one algorithm, because a single request names one. An empty
		// collection also fails here, so callers check for empty first.
		if (algorithmNames.size() != 1) {
			throw new CscSignerException(MESSAGES.getString("CscSigner.multipleHashAlgorithms"));
		}
		String algorithmName = algorithmNames.get(0);
		// An algorithm name with no known DigestAlgorithm is rejected rather than passed on.
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(algorithmName);
		if (algorithm == null) {
			throw new CscSignerException(MESSAGES.getString("CscSigner.unknownHashAlgorithm", algorithmName));
		}
		return algorithm;
	}

	protected SignatureAlgorithm determineSignatureAlgorithm(Credential selectedCredential,
			DigestAlgorithm digestAlgorithm) throws CscSignerException {
		// Algorithms bound to the batch digest are preferred. Failing that, one with an undefined
		// digest is accepted. Within each group, the credential's listed order decides.
		return Stream
				.concat(compatibleSignatureAlgorithms(selectedCredential, digestAlgorithm),
						compatibleSignatureAlgorithms(selectedCredential, DigestAlgorithm.ALG_UNDEFINED))
				.findFirst().orElseThrow(() -> new CscSignerException(
						MESSAGES.getString("CscSigner.hashAlgorithmNotSupportedByCredential", digestAlgorithm,
								selectedCredential)));
	}

	private Stream<SignatureAlgorithm> compatibleSignatureAlgorithms(Credential selectedCredential,
			DigestAlgorithm digestAlgorithm) {
		// equals is called on the requested digest, so a signature algorithm without a digest
		// algorithm simply does not match.
		return selectedCredential.supportedSignatureAlgorithms().stream() //
				.filter(algorithm -> digestAlgorithm.equals(algorithm.getDigestAlgorithm()));
	}

	protected List<byte[]> toHashes(Collection<IDigest> digests) {
		return digests.stream().map(IDigest::getBytes).toList();
	}

	protected String getSignatureDescription() {
		SignatureEvidence signatureEvidence = getSignatureEvidence();
		if (signatureEvidence == null) {
			return null;
		}
		// Null labels are skipped and the rest are joined with ", ". For example, "a", null, "b"
		// gives "a, b", and no items gives an empty string.
		return signatureEvidence.getItems().stream()
			.map(SignatureItemEvidence::getLabel)
			.filter(Objects::nonNull)
			.collect(Collectors.joining(", "));
	}

	/**
	 * Authorize service access.
	 * <p>
	 * The actual access mechanism may be implemented by code or prompting the user
	 * (e.g. via OAuth).
	 * 
	 * @return a {@link IConversation} completing with the service level
	 *         {@link AccessToken}.
	 */
	protected IConversation<AccessToken> authorizeService() {
		return authorizationManager //
				.authorizeService(Zone.getCurrent(), cscClient.getServiceInfo()) //
				.thenApply(AccessTokenResponse::getTokens) //
				.thenApply(Tokens::getAccessToken);
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate cert) {
		return new CscPrincipal(getDevice(), cert);
	}

	@Override
	public void buildCertificatePath() {
		// nothing to do here!
		// certificates are set properly in useCredential()
	}
}
