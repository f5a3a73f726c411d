/*
 * Holds the state and logic shared by the versioned CSC clients: the WebTarget of the API and the
 * ServiceInfo found at creation. Every call goes through post, which sends JSON and turns HTTP
 * error replies into CscException. createCredential turns a service's CredentialInfo into a
 * Credential, and the selector-based lookups walk a CredentialIterator that each subclass
 * supplies. determineAlgorithmParameters encodes the extra parameters that PSS and OAEP signing
 * requests need.
 */
package de.obvara.security.device.csc.client.impl;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.device.csc.auth.CredentialId;
import de.obvara.security.device.csc.client.Credential;
import de.obvara.security.device.csc.client.CredentialSelector;
import de.obvara.security.device.csc.client.CscClient;
import de.obvara.security.device.csc.client.CscException;
import de.obvara.security.device.csc.client.ServiceInfo;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCscClient implements CscClient {
	/**
	 * Protected so subclasses read their messages from the same bundle, keyed by this class.
	 */
	protected static final IMessageBundle MESSAGES = MessageTools.getMessageBundle(AbstractCscClient.class);
	/**
	 * Uses the runtime class, so log entries name the concrete versioned client.
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final WebTarget api;
	private final ServiceInfo serviceInfo;

	protected AbstractCscClient(WebTarget api, ServiceInfo serviceInfo) {
		this.api = api;
		this.serviceInfo = serviceInfo;
	}

	/**
	 * Checks run in order and throw IllegalArgumentException rather than CscException: missing
	 * certificate info or certificates, then missing key info, then a null algorithm list.
	 */
	protected Credential createCredential(String id, CredentialInfo credentialInfo) throws CertificateException {
		// Decode the certificate[s] of the credential
		CertificateInfo certificateInfo = credentialInfo.certificateInfo();
		if (certificateInfo == null) {
			throw new IllegalArgumentException(MESSAGES.getString("CscClient.missingCertificateInfo"));
		}

		List<byte[]> certificates = certificateInfo.certificates();
		// An empty list is rejected as well, so Credential.certificate() always has a first entry.
		if (certificates == null || certificates.isEmpty()) {
			throw new IllegalArgumentException(MESSAGES.getString("CscClient.missingCertificates"));
		}

		List<IX509PublicKeyCertificate> certificatePath = new ArrayList<>();
		// Order is kept as received, so the first bytes become the credential's certificate; a
		// single bad certificate fails the whole credential.
		for (byte[] certificate : certificates) {
			certificatePath.add(createPublicKeyCertificate(certificate));
		}

		// Get all supported signature algorithms
		KeyInfo keyInfo = credentialInfo.keyInfo();
		if (keyInfo == null) {
			throw new IllegalArgumentException(MESSAGES.getString("CscClient.missingKeyInfo"));
		}

		List<String> supportedAlgorithmOids = keyInfo.supportedAlgorithmOids();
		// Only null fails; an empty list yields a credential with no supported algorithms.
		if (supportedAlgorithmOids == null) {
			throw new IllegalArgumentException(MESSAGES.getString("CscClient.missingSupportedSignatureAlgorithms"));
		}

		List<SignatureAlgorithm> supportedAlgorithms = new ArrayList<>();
		List<String> unknownAlgorithmOids = new ArrayList<>();
		// With OIDs [known, unknown], supportedAlgorithms gets one entry and the unknown OID is
		// only logged at trace level.
		for (String oid : supportedAlgorithmOids) {
			SignatureAlgorithm algorithm = SignatureAlgorithm.lookupAlgorithm(oid);
			if (algorithm == null) {
				unknownAlgorithmOids.add(oid);
			} else {
				supportedAlgorithms.add(algorithm);
			}
		}

		if (!unknownAlgorithmOids.isEmpty()) {
			// Unknown algorithms are skipped, not treated as an error
			logger.trace("Ignoring unknown algorithm OIDs of credential {}: {}", id, unknownAlgorithmOids);
		}

		// Multisign is optional and defaults to 1
		int multisign = credentialInfo.multisign() == null ? 1 : credentialInfo.multisign();

		return new Credential(
				id,
				credentialInfo.description(),
				certificatePath,
				supportedAlgorithms,
				multisign);
	}

	/**
	 * IOException can only come from the in-memory stream, so it is turned into
	 * CertificateException, leaving callers one exception type to handle.
	 */
	protected IX509PublicKeyCertificate createPublicKeyCertificate(byte[] content) throws CertificateException {
		try (InputStream input = new ByteArrayInputStream(content)) {
			return X509CertificateFactory.get().createPublicKeyCertificate(input);
		} catch (IOException exception) {
			throw new CertificateException("Should never happen with a ByteArrayInputStream", exception);
		}
	}

	/**
	 * Returns the encoded parameters for RSASSA-PSS and RSAES-OAEP only; for every other algorithm
	 * it returns null.
	 */
	protected byte[] determineAlgorithmParameters(SignatureAlgorithm signatureAlgorithm,
			DigestAlgorithm hashAlgorithm) throws CscException {
		if (SignatureAlgorithm.ALG_RSASSA_PSS.equals(signatureAlgorithm)) {
			// PSS parameters come from PSSEncoding for the given hash algorithm.
			return encodeAlgorithmParameters("RSASSA-PSS", PSSEncoding.createPSSParameterSpec(hashAlgorithm));
		} else if (SignatureAlgorithm.ALG_RSAES_OAEP.equals(signatureAlgorithm)) {
			// The same hash is used for the OAEP digest and for MGF1, and PSpecified.DEFAULT
			// supplies an empty label.
			return encodeAlgorithmParameters("OAEP", new OAEPParameterSpec(
					hashAlgorithm.getName(),
					"MGF1",
					new MGF1ParameterSpec(hashAlgorithm.getName()),
					PSource.PSpecified.DEFAULT));
		} else {
			return null;
		}
	}

	private byte[] encodeAlgorithmParameters(String algorithmName, AlgorithmParameterSpec parameterSpec)
			throws CscException {
		try {
			// The parameters provider is looked up by name, then initialised from the spec before
			// encoding; lookup, spec and encoding failures all become CscException.
			AlgorithmParameters parameters = AlgorithmParameters.getInstance(algorithmName);
			parameters.init(parameterSpec);
			return parameters.getEncoded();
		} catch (NoSuchAlgorithmException | InvalidParameterSpecException | IOException exception) {
			throw new CscException("Failed to encode algorithm parameters for " + algorithmName);
		}
	}

	/**
	 * A CredentialId selector is answered by a direct lookup in which userId plays no part; any
	 * other selector scans the user's credentials and stops at the first match, returning null if
	 * none match.
	 */
	@Override
	public Credential getCredential(String authorizationHeader, String userId, CredentialSelector selector)
			throws CscException {
		// if credential IDs are known we can find the credential directly
		if (selector instanceof CredentialId credentialId) {
			return getCredential(authorizationHeader, credentialId.getValue());
		}

		// if the selector is not based on credential ID we need to search all credentials
		CredentialIterator credentials = getCredentials(authorizationHeader, userId);
		while (credentials.hasMoreCredentials()) {
			Credential credential = credentials.nextCredential();
			if (selector.matches(credential)) {
				return credential;
			}
		}

		return null;
	}

	/**
	 * Subclasses fetch one credential by its id.
	 */
	protected abstract Credential getCredential(String authorizationHeader, String credentialId) throws CscException;

	/**
	 * Walks every credential of the user and keeps matches in iteration order; the result is
	 * empty, not null, when nothing matches.
	 */
	@Override
	public List<Credential> getCredentials(String authorizationHeader, String userId, CredentialSelector selector) throws CscException {
		List<Credential> matches = new ArrayList<>();

		CredentialIterator credentials = getCredentials(authorizationHeader, userId);
		while (credentials.hasMoreCredentials()) {
			Credential credential = credentials.nextCredential();
			if (selector.matches(credential)) {
				matches.add(credential);
			}
		}

		return matches;
	}

	/**
	 * A fresh iterator is created for each call and consumed once.
	 */
	protected abstract CredentialIterator getCredentials(String authorizationHeader, String userId) throws CscException;

	@Override
	public ServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	@Override
	public void healthCheck() throws CscException {
		// The null header argument means no Authorization header is sent, since JAX-RS removes a
		// header whose value is null.
		InfoResponse response = post("info", null, new InfoRequest(), InfoResponse.class);
		// Only the presence of a version string is checked; other reply fields are not examined.
		if (response.version() == null || response.version().isEmpty()) {
			throw new CscException("CSC health check failed: CSC service info response is invalid");
		}
	}

	/**
	 * Sends request as JSON to the relative path and deserializes the reply into responseType;
	 * only WebApplicationException is converted, so other runtime exceptions from the client pass
	 * through unchanged.
	 */
	protected <T> T post(
			String path,
			String authorizationHeader,
			Object request,
			Class<T> responseType) throws CscException {
		try {
			return api.path(path)
					.request()
					.header("Authorization", authorizationHeader)
					.post(Entity.json(request), responseType);
		} catch (WebApplicationException exception) {
			throw WebApplicationExceptions.toCscException(exception);
		}
	}

	/**
	 * Callers ask hasMoreCredentials before each nextCredential; both may reach the service and so
	 * throw CscException.
	 */
	protected interface CredentialIterator {
		boolean hasMoreCredentials() throws CscException;
		Credential nextCredential() throws CscException;
	}

}
