package de.obvara.security.device.csc.client;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.signature.common.ISignatureData;

import java.util.List;

/**
 * A client for a CSC service.
 */
public interface CscClient {

	/*
	 * Service
	 */

	ServiceInfo getServiceInfo();

	/**
	 * Throws CscException when the service does not answer with usable info.
	 */
	void healthCheck() throws CscException;

	/*
	 * Credentials
	 */

	/**
	 * Lists all credentials of the user that match the selector.
	 */
	List<Credential> getCredentials(String authorization, String userId, CredentialSelector selector) throws CscException;

	/**
	 * Returns a credential that matches the selector, or {@code null} if there is none.
	 */
	Credential getCredential(String authorization, String userId, CredentialSelector selector) throws CscException;

	/*
	 * Signing
	 */

	default List<ISignatureData> signDoc(String authorizationHeader, String signatureQualifier, String credentialId, SignatureAlgorithm signatureAlgorithm, SignatureFormat signatureFormat, ConformanceLevel conformanceLevel, DigestAlgorithm hashAlgorithm, List<byte[]> hashes, String sad)
			throws CscException {
		// Only clients whose API version offers signDoc override this; other clients throw an
		// unchecked exception, not CscException.
		throw new UnsupportedOperationException("API version does not support signDoc");
	}

	/**
	 * Every client must implement this, unlike signDoc; failures reported by the service surface
	 * as CscException.
	 */
	List<ISignatureData> signHash(String authorization, String credentialId, SignatureAlgorithm signatureAlgorithm, DigestAlgorithm hashAlgorithm, List<byte[]> hashes, String sad)
			throws CscException;

}
