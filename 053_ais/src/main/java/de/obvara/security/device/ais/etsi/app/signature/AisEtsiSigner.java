/*
 * Creates remote signatures for a batch of tasks through a signDoc web service.
 * basicSignAuthorized collects one digest per task and asks the Authorizer for an access token,
 * whose value becomes the Signature Activation Data. It then sends all digests in one synchronous
 * POST and passes the returned detached signatures to tasksComplete. Certificates, CRLs and OCSP
 * responses from the response's validation info are decoded once and attached to every signature.
 * All digests of a batch must use the same hash algorithm, because a request carries a single hash
 * OID.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import com.nimbusds.oauth2.sdk.id.Identifier;

import de.obvara.etsi.rdsc.api.common.ErrorResponse;
import de.obvara.etsi.rdsc.api.common.OperationMode;
import de.obvara.etsi.rdsc.api.signatures.ConformanceLevel;
import de.obvara.etsi.rdsc.api.signatures.DocumentDigests;
import de.obvara.etsi.rdsc.api.signatures.SignDocRequest;
import de.obvara.etsi.rdsc.api.signatures.SignatureFormat;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.device.ais.etsi.device.AisEtsiDevice;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestSupport;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A signer using the Authorization and Signature API Specification to create
 * signatures.
 */
public class AisEtsiSigner extends CommonBatchSigner {
	/**
	 * Advertised to callers as usable digest algorithms; a batch that mixes several of them is
	 * still rejected by determineDigestAlgorithm.
	 */
	public static final Collection<String> SUPPORTED_HASH_ALGORITHMS = List.of(
		"SHA-256", "SHA-384", "SHA-512",
		"SHA3-256", "SHA3-384", "SHA3-512");
	
	/**
	 * Sent as the request profile of every signDoc call.
	 */
	private static final String ETSI_TS_119432_V1_1_1 = "http://uri.etsi.org/19432/v1.1.1#/creationprofile#";

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * The authorizer, endpoint and credential id are set only by the constructor and are reused
	 * for every batch.
	 */
	private Authorizer authorizer;

	private WebTarget signDocEndpoint;

	private String credentialId;

	public AisEtsiSigner(AisEtsiDevice device, Authorizer authorizer, WebTarget signDocEndpoint, String credentialId) {
		super(device);

		this.authorizer = authorizer;
		this.signDocEndpoint = signDocEndpoint;
		this.credentialId = credentialId;
	}

	@Override
	public boolean isBasic() {
		return false;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_HASH_ALGORITHMS;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return null;
	}

	@Override
	protected IConversation<?> basicSignAuthorized() {
		List<IDigest> digests = getDigestsToBeSigned();
		// An empty batch completes at once with a null result, without contacting the authorizer
		// or the service.
		if (digests.isEmpty()) {
			return Conversation.completed(null);
		}

		logger.debug("Authorizing signature: credentialId={}, digests={}, authorizer={}", credentialId, digests, authorizer);

		// the value of the access token is used as Signature Activation Data (SAD)
		return authorizer
			.authorizeSignature(credentialId, digests, getSignatureEvidence())
			.thenApply(Identifier::getValue)
			.thenApply(sad -> sign(sad, digests))
			.thenAccept(signatures -> tasksComplete(signatures));
	}
	
	/**
	 * Keeps task order, so the hashes sent to the service line up index by index with getTasks().
	 */
	private List<IDigest> getDigestsToBeSigned() {
		return getTasks().stream()
			.map(task -> task.toBeSignedData)
			.map(IDigestSupport::getDigest)
			.toList();
	}

	private List<ISignatureData> sign(String sad, List<IDigest> digests) throws AisSignerException {
		// A fresh id per call ties the debug and trace log lines of one request together.
		String requestId = UUID.randomUUID().toString();

		// Checked before the request is built, so a mixed or unknown algorithm fails without a
		// network call.
		DigestAlgorithm digestAlgorithm = determineDigestAlgorithm(digests);

		logger.debug("Creating remote signature: requestId={}, credentialId={}, digests={}",
			requestId, credentialId, digests);

		DocumentDigests documentDigests = new DocumentDigests();
		documentDigests.setHashAlgorithmOid(digestAlgorithm.getOid());
		documentDigests.setHashes(digests.stream()
			.map(IDigest::getBytes)
			.toList());

		SignDocRequest request = new SignDocRequest();
		request.setRequestId(requestId);
		request.setProfile(ETSI_TS_119432_V1_1_1);
		request.setOperationMode(OperationMode.SYNCHRONOUS);
		request.setCredentialId(credentialId);
		request.setSignatureFormat(determineSignatureFormat());
		request.setConformanceLevel(determineConformanceLevel());
		request.setDocumentDigests(documentDigests);
		// One signature is requested per digest in the batch.
		request.setNumSignatures(digests.size());
		request.setSad(sad);

		AisSignDocResponse response = invokeRequest(request);

		List<byte[]> signatures = response.getDetachedSignatures();
		if (signatures == null || signatures.isEmpty()) {
			throw new AisSignerException(PACKAGE.Messages.getString("AisEtsiSigner.emptySignatureResponse"));
		}

		// The Base64 encoding is only done when trace logging is on, which avoids its cost
		// otherwise.
		if (logger.isTraceEnabled()) {
			String signaturesString = signatures.stream()
				.map(Base64.getEncoder()::encodeToString)
				.collect(Collectors.joining(", "));
			logger.trace("Got signatures: requestId={}, signatures=[{}]", requestId, signaturesString);
		}

		// Null when the response carries no validation info; otherwise one shared object is
		// attached to each signature.
		IExtendedValidationData validationData = toExtendedValidationData(response.getValidationInfo());

		return signatures.stream()
			.map(signatureBytes -> ExtendedSignatureData.create(signatureBytes, null, validationData))
			.toList();
	}
	
	/**
	 * A null format leaves the choice to the service, and the three AdES families map one to one.
	 * Any other value throws an unchecked IllegalArgumentException, not AisSignerException.
	 */
	private SignatureFormat determineSignatureFormat() {
		var wanted = getSignatureFormat();
		if (wanted == null) {
			// Let the service provider choose the signature format
			return null;
		}
		SignatureFormat format;
		switch (wanted) {
			case CAdES:
				format = SignatureFormat.CADES;
				break;
			case PAdES:
				format = SignatureFormat.PADES;
				break;
			case XAdES:
				format = SignatureFormat.XADES;
				break;
			default:
				throw new IllegalArgumentException("Unknown AdES family: " + wanted);
		}
		return format;
	}
	
	/**
	 * With addTimestamp on, no local timestamp creator and validation data requested, the result
	 * is B_LT. Without validation options it is B_T. With a local timestamp creator, or with
	 * addTimestamp off, it is B_B.
	 */
	private ConformanceLevel determineConformanceLevel() {
		// The service is asked for a timestamp only if none is created locally.
		var options = getSignatureOptions();
		var needsTimestamp = options.isAddTimestamp() && !options.hasTimestampCreator();
		if (needsTimestamp) {
			var validationOptions = options.getValidationDataOptions();
			var longTerm = validationOptions != null && validationOptions.isAddValidationData();
			return longTerm ? ConformanceLevel.B_LT : ConformanceLevel.B_T;
		}
		return ConformanceLevel.B_B;
	}
	
	/**
	 * For example, SHA-256 plus SHA-384 digests yield two distinct names and throw. An empty list
	 * yields zero names and also throws, but sign is only reached with a non-empty batch.
	 */
	private DigestAlgorithm determineDigestAlgorithm(Collection<IDigest> digests) throws AisSignerException {
		// The service requires a single hash oid per request
		// but a signer may choose to build requests containing hashes
		// of different algorithms.
		List<String> algorithmNames = digests.stream()
			.map(IDigest::getAlgorithmName)
			.distinct()
			.toList();
		if (algorithmNames.size() != 1) {
			throw new AisSignerException(PACKAGE.Messages.getString("AisEtsiSigner.canOnlyUseOneHashAlgorithmPerRequest"));
		}

		String algorithmName = algorithmNames.get(0);
		// A null result means the name is not recognized, which is reported with the offending
		// name.
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(algorithmName);
		if (algorithm == null) {
			throw new AisSignerException(PACKAGE.Messages.getString("AisEtsiSigner.unknownHashAlgorithm", algorithmName));
		}

		return algorithm;
	}

	private AisSignDocResponse invokeRequest(SignDocRequest request) throws AisSignerException {
		// try-with-resources closes the Response, so the entity has to be read inside the block,
		// before the close releases it.
		try (
			var response = signDocEndpoint.request(MediaType.APPLICATION_JSON_TYPE)
				.buildPost(Entity.json(request))
				.invoke();
		) {
			// A non-2xx status throws here, before the body is read as a signDoc response.
			throwOnError(response);
			
			var result = response.readEntity(AisSignDocResponse.class);
			return result;
		}
	}

	private void throwOnError(Response response) throws AisSignerException {
		Response.StatusType status = response.getStatusInfo();
		if (status.getFamily() == Response.Status.Family.SUCCESSFUL) {
			return;
		}

		// The AisSignerException thrown inside the try is not a ProcessingException, so only an
		// unreadable error body falls through to the status-only message.
		try {
			ErrorResponse errorResponse = response.readEntity(ErrorResponse.class);
			throw new AisSignerException(PACKAGE.Messages.getString(
				"AisEtsiSigner.serviceError",
				errorResponse.getErrorDescription(),
				errorResponse.getErrorCode(),
				status.getStatusCode()
			));
		} catch (ProcessingException exception) {
			throw new AisSignerException(PACKAGE.Messages.getString(
				"AisEtsiSigner.unknownServiceError",
				status.getStatusCode()
			), exception);
		}
	}

	/**
	 * Returns null for missing info. The first entry that fails to decode aborts the whole
	 * conversion with an AisSignerException, so no partial validation data is returned.
	 */
	private IExtendedValidationData toExtendedValidationData(ValidationInfo validationInfo) throws AisSignerException {
		if (validationInfo == null) {
			return null;
		}

		List<IX509PublicKeyCertificate> certificates = decodeAll(validationInfo.getCertificates(), bytes -> {
			try {
				return X509CertificateFactory.get().createPublicKeyCertificate(bytes);
			} catch (CertificateException exception) {
				throw new AisSignerException(PACKAGE.Messages.getString("AisEtsiSigner.invalidCertificate"), exception);
			}
		});

		List<IX509CRL> crls = decodeAll(validationInfo.getCrl(), bytes -> {
			try {
				return X509CertificateFactory.get().createCRL(bytes);
			} catch (CRLException exception) {
				throw new AisSignerException(PACKAGE.Messages.getString("AisEtsiSigner.invalidCrl"), exception);
			}
		});

		List<IOCSPResponse> ocspResponses = decodeAll(validationInfo.getOcsp(), bytes -> {
			try {
				return OCSPTools.decodeOCSPResponse(bytes);
			} catch (RuntimeException | java.io.IOException exception) {
				throw new AisSignerException(PACKAGE.Messages.getString("AisEtsiSigner.invalidOcsp"), exception);
			}
		});

		return new ExtendedValidationData(crls, ocspResponses, certificates);
	}

	/**
	 * Null or empty input gives an immutable empty list. Otherwise outputs keep the input order,
	 * and the first decode failure propagates at once.
	 */
	private <T> List<T> decodeAll(List<byte[]> inputs, Decoder<T> transformer) throws AisSignerException {
		if (inputs == null || inputs.isEmpty()) {
			return List.of();
		}

		List<T> outputs = new ArrayList<>();
		for (byte[] bytes : inputs) {
			outputs.add(transformer.decode(bytes));
		}
		return outputs;
	}
	
	/**
	 * Unlike java.util.function.Function, this decoder may throw the checked AisSignerException.
	 */
	private interface Decoder<T> {
		T decode(byte[] bytes) throws AisSignerException;
	}

}
