/*
 * Implements the version 2 CSC calls on top of AbstractCscClient. Each method builds a request
 * record, posts it to a relative path through the inherited post helper with the caller's access
 * token, and converts the typed response. Credential info and list responses become Credential
 * objects through the inherited createCredential, and parse errors are rewrapped as CscException.
 * Hash and document signing return one signature data object per returned signature. Document
 * signing also decodes any validation info into one validation data object that all its results
 * share.
 */
package de.obvara.security.device.csc.client.impl.v2;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.device.csc.client.ConformanceLevel;
import de.obvara.security.device.csc.client.Credential;
import de.obvara.security.device.csc.client.CscException;
import de.obvara.security.device.csc.client.ServiceInfo;
import de.obvara.security.device.csc.client.SignatureFormat;
import de.obvara.security.device.csc.client.impl.AbstractCscClient;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import jakarta.ws.rs.client.WebTarget;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CscClientV2 extends AbstractCscClient {

	/**
	 * Decodes the raw bytes of a validation info entry.
	 */
	private interface Decoder<T> {

		T decode(byte[] data) throws CscException;

	}

	/**
	 * Localized texts for the CscException messages below, looked up by key.
	 */
	private static final IMessageBundle MESSAGES = MessageTools.getMessageBundle(CscClientV2.class);

	public CscClientV2(final WebTarget api, final ServiceInfo serviceInfo) {
		super(api, serviceInfo);
	}

	@Override
	protected Credential getCredential(final String accessToken, final String credentialId) throws CscException {
		// Asks for the credential together with its full certificate chain.
		CredentialInfoRequest request = new CredentialInfoRequest(credentialId, CertificatesOption.CHAIN,
				Boolean.TRUE, Boolean.TRUE);
		CredentialInfoResponse response = post("credentials/info", accessToken, request,
				CredentialInfoResponse.class);
		// IllegalArgumentException and CertificateException from building the credential are
		// rewrapped, so callers only see CscException.
		try {
			return createCredential(credentialId, response);
		} catch (IllegalArgumentException | CertificateException exception) {
			throw new CscException(MESSAGES.getString("CscClient.invalidServiceResponse"), exception);
		}
	}

	@Override
	protected CredentialIterator getCredentials(final String accessToken, final String userID) throws CscException {
		// Requests credential info, the full certificate chain and certificate info for valid
		// credentials only, without auth info; language and client data stay null.
		ListCredentialsRequest request = new ListCredentialsRequest(userID, Boolean.TRUE, CertificatesOption.CHAIN,
				Boolean.TRUE, Boolean.FALSE, Boolean.TRUE);
		ListCredentialsResponse response = post("credentials/list", accessToken, request,
				ListCredentialsResponse.class);
		// Conversion is lazy: each Credential is built only when nextCredential is called, so a
		// bad entry fails at that point and not here.
		return new ConvertingCredentialIterator(response.credentialInfos());
	}

	@Override
	public List<ISignatureData> signHash(final String accessToken, final String credentialId,
			final SignatureAlgorithm signatureAlgorithm, final DigestAlgorithm digestAlgorithm,
			final List<byte[]> digests, final String sad) throws CscException {
		// Parameters come from the inherited helper and are sent unchanged as signAlgoParams.
		byte[] signatureAlgorithmParameters = determineAlgorithmParameters(signatureAlgorithm, digestAlgorithm);
		SignHashRequest request = new SignHashRequest(credentialId, sad, digests, digestAlgorithm.getOid(),
				signatureAlgorithm.getOid(), signatureAlgorithmParameters);
		SignHashResponse response = post("signatures/signHash", accessToken, request, SignHashResponse.class);
		// Keeps the order of the response's signatures; toList yields an unmodifiable list.
		return response.signatures().stream().map(SignatureData::create).toList();
	}

	@Override
	public List<ISignatureData> signDoc(final String accessToken, final String signatureQualifier,
			final String credentialId, final SignatureAlgorithm signatureAlgorithm,
			final SignatureFormat signatureFormat, final ConformanceLevel conformanceLevel,
			final DigestAlgorithm digestAlgorithm, final List<byte[]> digests, final String sad) throws CscException {
		byte[] signatureAlgorithmParameters = determineAlgorithmParameters(signatureAlgorithm, digestAlgorithm);
		// All digests go into one DocumentDigest, so they share one hash algorithm, format,
		// conformance level and signature algorithm.
		DocumentDigest documentDigest = new DocumentDigest(digests, digestAlgorithm.getOid(), signatureFormat,
				conformanceLevel, signatureAlgorithm.getOid(), signatureAlgorithmParameters);
		// The short constructor sets synchronous mode, and null is passed for
		// returnValidationInfo.
		SignDocRequest request = new SignDocRequest(signatureQualifier, credentialId, List.of(documentDigest), sad,
				null);
		SignDocResponse response = post("signatures/signDoc", accessToken, request, SignDocResponse.class);
		// Decoded once before mapping, so every returned signature carries the same validation
		// data object, or null when the response had none.
		IExtendedValidationData validationData = toExtendedValidationData(response.validationInfo());
		return response.signatures().stream()
				.map(signature -> ExtendedSignatureData.create(signature, null, validationData)).toList();
	}

	/**
	 * Decodes certificates, then CRLs, then OCSP responses; the first entry that fails aborts the
	 * call with a CscException naming its kind. Returns null, not an empty object, when no
	 * validation info was sent.
	 */
	private IExtendedValidationData toExtendedValidationData(final ValidationInfo validationInfo) throws CscException {
		if (validationInfo == null) {
			return null;
		}
		List<IX509PublicKeyCertificate> certificates = decodeAll(validationInfo.certificates(),
				input -> {
					try {
						return X509CertificateFactory.get().createPublicKeyCertificate(input);
					} catch (CertificateException exception) {
						throw new CscException(MESSAGES.getString("CscClient.invalidCertificate"), exception);
					}
				});
		List<IX509CRL> crls = decodeAll(validationInfo.crls(), input -> {
			try {
				return X509CertificateFactory.get().createCRL(input);
			} catch (CRLException exception) {
				throw new CscException(MESSAGES.getString("CscClient.invalidCrl"), exception);
			}
		});
		// RuntimeException is caught as well as IOException, so unchecked decoding failures also
		// become CscException.
		List<IOCSPResponse> ocspResponses = decodeAll(validationInfo.ocspResponses(), input -> {
			try {
				// OCSP decoding failures are turned into CscException like the certificate and CRL
				// cases.
				return OCSPTools.decodeOCSPResponse(input);
			} catch (RuntimeException | java.io.IOException exception) {
				throw new CscException(MESSAGES.getString("CscClient.invalidOcspResponse"), exception);
			}
		});
		// The constructor takes CRLs first, then OCSP responses, then certificates, which differs
		// from the decode order above.
		return new ExtendedValidationData(crls, ocspResponses, certificates);
	}

	/**
	 * Null and empty input both give an immutable empty list. Otherwise results keep the input
	 * order, and any decoder exception propagates, dropping the entries already decoded.
	 */
	private <T> List<T> decodeAll(final List<byte[]> input, final Decoder<T> transformer) throws CscException {
		if (input == null || input.isEmpty()) {
			return List.of();
		}
		List<T> output = new ArrayList<>();
		for (byte[] bytes : input) {
			output.add(transformer.decode(bytes));
		}
		return output;
	}

	/**
	 * A non-static inner class, so it can call createCredential of the enclosing client.
	 */
	private class ConvertingCredentialIterator implements CredentialIterator {

		private Iterator<CredentialInfoWithId> credentialInfos;

		public ConvertingCredentialIterator(final Collection<CredentialInfoWithId> credentialInfos) {
			this.credentialInfos = credentialInfos.iterator();
		}

		@Override
		public boolean hasMoreCredentials() throws CscException {
			return this.credentialInfos.hasNext();
		}

		@Override
		public Credential nextCredential() throws CscException {
			// Throws NoSuchElementException if called after hasMoreCredentials returned false.
			CredentialInfoWithId credentialInfo = this.credentialInfos.next();
			try {
				// Uses the ID carried in each info entry, not the response's separate
				// credentialIDs list.
				return createCredential(credentialInfo.credentialId(), credentialInfo);
			} catch (IllegalArgumentException | CertificateException exception) {
				throw new CscException(MESSAGES.getString("CscClient.invalidServiceResponse"), exception);
			}
		}

	}

}
