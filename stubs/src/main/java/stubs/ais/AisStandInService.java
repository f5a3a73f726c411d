/*
 * Answers the SignRequests and Pending polls of the AIS SOAP interface. sign checks the profile,
 * the ClaimedIdentity, the SignatureType and the number of DocumentHashes. It then signs each hash
 * through AisStandInKeys, with the static key or with a fresh on-demand key, or it time-stamps a
 * single hash. With the asynchronous profile the finished response is stored as a Job under a
 * random ResponseID, with the current pendingPolls count. pending hands that response out once: to
 * a poll with the same ResponseID and ClaimedIdentity, after that many Pending answers. The jobs
 * map, pendingPolls, consentBaseUrl and pendingCalls are shared by all SOAP calls.
 */
package stubs.ais;

import ch.dorvovex.ais._1_0.schema.CRLList;
import ch.dorvovex.ais._1_0.schema.CertificateRequestType;
import ch.dorvovex.ais._1_0.schema.ExtendedSignatureObjectType;
import ch.dorvovex.ais._1_0.schema.RevocationInformationType;
import ch.dorvovex.ais._1_0.schema.SignatureObjectsType;
import ch.dorvovex.ais._1_0.schema.StepUpAuthorisationInfoType;
import ch.dorvovex.ais._1_0.schema.StepUpAuthorisationResultType;

import com.dorvovex.ais.service.IDigitalSignatureService;
import com.dorvovex.ais.service.Pending;
import com.dorvovex.ais.service.PendingResponse;

import jakarta.jws.WebService;
import jakarta.xml.bind.JAXBElement;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.x500.X500Principal;
import javax.xml.namespace.QName;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.Base64Signature;
import oasis.names.tc.dss._1_0.core.schema.ClaimedIdentity;
import oasis.names.tc.dss._1_0.core.schema.DocumentHash;
import oasis.names.tc.dss._1_0.core.schema.InternationalStringType;
import oasis.names.tc.dss._1_0.core.schema.RequestBaseType;
import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;
import oasis.names.tc.dss._1_0.core.schema.SignatureObject;
import oasis.names.tc.dss._1_0.core.schema.Timestamp;
import oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.PendingRequest;

import org.bouncycastle.asn1.x500.X500Name;
import org.w3c.dom.Element;

/**
 * Stands in for the AIS signing service (OASIS DSS 1.0 with the AIS profile 1.1). It signs each
 * document hash of a SignRequest as a detached CMS signature with a key of its own (static), or with
 * a fresh key whose certificate carries the requested distinguished name (on-demand). It answers
 * single and batch requests, adds an empty CRL of its CA when revocation information is requested,
 * and answers asynchronous requests with Pending, a ResponseID and, for step-up, a consent URL;
 * pending requests are answered Pending for a set number of polls, then with the signatures. With the
 * time-stamping profile and SignatureType RFC 3161 it answers an RFC 3161 token over the hash.
 */
@WebService(endpointInterface = "com.dorvovex.ais.service.IDigitalSignatureService", serviceName = "DigitalSignatureService", portName = "DigitalSignatureServicePort", targetNamespace = "http://service.ais.dorvovex.com/")
public class AisStandInService implements IDigitalSignatureService {

	static public final String PROFILE = "http://ais.dorvovex.ch/1.1";

	static public final String MAJOR_SUCCESS = "urn:oasis:names:tc:dss:1.0:resultmajor:Success";

	static public final String MAJOR_PENDING = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:resultmajor:Pending";

	static public final String MAJOR_REQUESTER_ERROR = "urn:oasis:names:tc:dss:1.0:resultmajor:RequesterError";

	static public final String MAJOR_RESPONDER_ERROR = "urn:oasis:names:tc:dss:1.0:resultmajor:ResponderError";

	static public final String MINOR_GENERAL_ERROR = "urn:oasis:names:tc:dss:1.0:resultminor:GeneralError";

	static public final String MINOR_INVALID_RESPONSE_ID = "http://ais.dorvovex.ch/1.0/resultminor/InvalidResponseID";

	static public final String PROFILE_ASYNC = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing";

	static public final String PROFILE_BATCH = "http://ais.dorvovex.ch/1.0/profiles/batchprocessing";

	static public final String PROFILE_ON_DEMAND = "http://ais.dorvovex.ch/1.0/profiles/ondemandcertificate";

	static public final String PROFILE_REDIRECT = "http://ais.dorvovex.ch/1.1/profiles/redirect";

	static public final String SIGNATURE_TYPE_CMS = "urn:ietf:rfc:3369";

	static public final String SIGNATURE_TYPE_TIMESTAMP = "urn:ietf:rfc:3161";

	static public final String PROFILE_TIMESTAMPING = "urn:oasis:names:tc:dss:1.0:profiles:timestamping";

	static private final String NS_AIS = "http://ais.dorvovex.ch/1.0/schema";

	static private final String NS_DSS = "urn:oasis:names:tc:dss:1.0:core:schema";

	static private final QName RESPONSE_ID = new QName("urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0", "ResponseID");

	/** An asynchronous request: its identity, the final response and the polls left before it. */
	static class Job {
		final String identity;
		final SignResponse response;
		int pendingPolls;

		Job(String identity, SignResponse response, int pendingPolls) {
			this.identity = identity;
			this.response = response;
			this.pendingPolls = pendingPolls;
		}
	}

	private final AisStandInKeys keys;

	private final Map<String, Job> jobs = new ConcurrentHashMap<>();

	private volatile int pendingPolls = 1;

	private final AtomicInteger pendingCalls = new AtomicInteger();

	private volatile String consentBaseUrl = "http://localhost/consent/";

	public AisStandInService(AisStandInKeys keys) {
		this.keys = keys;
	}

	protected SignResponse createResponse(RequestBaseType request, String major, String minor, String message) {
		SignResponse response = new SignResponse();
		response.setProfile(PROFILE);
		response.setRequestID(request == null ? null : request.getRequestID());
		Result result = new Result();
		result.setResultMajor(major);
		result.setResultMinor(minor);
		if (message != null) {
			InternationalStringType text = new InternationalStringType();
			text.setLang("en");
			text.setValue(message);
			result.setResultMessage(text);
		}
		response.setResult(result);
		return response;
	}

	protected String getClaimedIdentity(RequestBaseType request) {
		String identity = null;
		for (Object object : optionalInputs(request)) {
			if (object instanceof ClaimedIdentity && ((ClaimedIdentity) object).getName() != null) {
				identity = ((ClaimedIdentity) object).getName().getValue();
			}
		}
		return identity;
	}

	/**
	 * How many pending requests were answered so far.
	 */
	public int getPendingCalls() {
		return pendingCalls.get();
	}

	public AisStandInKeys getKeys() {
		return keys;
	}

	protected List<Object> optionalInputs(RequestBaseType request) {
		return request.getOptionalInputs() == null ? List.of() : request.getOptionalInputs().getAny();
	}

	@Override
	public PendingResponse pending(Pending pending) {
		pendingCalls.incrementAndGet();
		PendingResponse pendingResponse = new PendingResponse();
		PendingRequest request = pending == null ? null : pending.getPendingRequest();
		if (request == null) {
			pendingResponse.setSignResponse(createResponse(null, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "PendingRequest missing"));
			return pendingResponse;
		}
		String responseID = null;
		for (Object object : optionalInputs(request)) {
			if (object instanceof Element && RESPONSE_ID.getLocalPart().equals(((Element) object).getLocalName())) {
				responseID = ((Element) object).getTextContent().trim();
			} else if (object instanceof JAXBElement && RESPONSE_ID.equals(((JAXBElement<?>) object).getName())) {
				responseID = String.valueOf(((JAXBElement<?>) object).getValue()).trim();
			}
		}
		Job job = responseID == null ? null : jobs.get(responseID);
		if (!PROFILE.equals(request.getProfile())) {
			pendingResponse.setSignResponse(createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "unsupported profile " + request.getProfile()));
		} else if (job == null || !job.identity.equals(getClaimedIdentity(request))) {
			pendingResponse.setSignResponse(createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_INVALID_RESPONSE_ID, "unknown ResponseID " + responseID));
		} else {
			synchronized (job) {
				// The result is released after a fixed number of polls, whether or not anyone
				// opened the consent URL. A real step-up signature waits for the user's approval
				// instead. With the default of 1, the first poll answers Pending and the second
				// returns the stored signatures and removes the job.
				if (job.pendingPolls > 0) {
					job.pendingPolls--;
					pendingResponse.setSignResponse(createPendingResponse(request, responseID, null));
				} else {
					jobs.remove(responseID);
					pendingResponse.setSignResponse(job.response);
				}
			}
		}
		return pendingResponse;
	}

	protected SignResponse createPendingResponse(RequestBaseType request, String responseID, String consentUrl) {
		SignResponse response = createResponse(request, MAJOR_PENDING, null, null);
		AnyType optionalOutputs = new AnyType();
		if (consentUrl != null) {
			StepUpAuthorisationResultType stepUpResult = new StepUpAuthorisationResultType();
			stepUpResult.getAny().add(new JAXBElement<>(new QName(NS_AIS, "ConsentURL"), String.class, consentUrl));
			StepUpAuthorisationInfoType stepUpInfo = new StepUpAuthorisationInfoType();
			stepUpInfo.setResult(stepUpResult);
			optionalOutputs.getAny().add(new JAXBElement<>(new QName(NS_AIS, "StepUpAuthorisationInfo"), StepUpAuthorisationInfoType.class, stepUpInfo));
		}
		optionalOutputs.getAny().add(new JAXBElement<>(RESPONSE_ID, String.class, responseID));
		response.setOptionalOutputs(optionalOutputs);
		return response;
	}

	/**
	 * How many pending polls are answered Pending before the result is handed out.
	 */
	public void setPendingPolls(int pendingPolls) {
		this.pendingPolls = pendingPolls;
	}

	public void setConsentBaseUrl(String consentBaseUrl) {
		this.consentBaseUrl = consentBaseUrl;
	}

	@Override
	public SignResponse sign(SignRequest request) {
		if (request == null) {
			return createResponse(null, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "SignRequest missing");
		}
		if (!PROFILE.equals(request.getProfile())) {
			return createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "unsupported profile " + request.getProfile());
		}
		String identity = getClaimedIdentity(request);
		if (identity == null || identity.isBlank()) {
			return createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "ClaimedIdentity missing");
		}
		Set<String> profiles = new LinkedHashSet<>();
		String signatureType = SIGNATURE_TYPE_CMS;
		CertificateRequestType certificateRequest = null;
		boolean addRevocationInformation = false;
		for (Object object : optionalInputs(request)) {
			if (object instanceof JAXBElement<?> element) {
				String name = element.getName().getLocalPart();
				if (NS_DSS.equals(element.getName().getNamespaceURI()) && "AdditionalProfile".equals(name)) {
					profiles.add(String.valueOf(element.getValue()));
				} else if (NS_DSS.equals(element.getName().getNamespaceURI()) && "SignatureType".equals(name)) {
					signatureType = String.valueOf(element.getValue());
				} else if (element.getValue() instanceof CertificateRequestType) {
					certificateRequest = (CertificateRequestType) element.getValue();
				} else if ("AddRevocationInformation".equals(name) || "AddOcspResponse".equals(name)) {
					addRevocationInformation = true;
				}
			}
		}
		boolean timestamp = SIGNATURE_TYPE_TIMESTAMP.equals(signatureType);
		if (!SIGNATURE_TYPE_CMS.equals(signatureType) && !(timestamp && profiles.contains(PROFILE_TIMESTAMPING))) {
			return createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "unsupported SignatureType " + signatureType);
		}
		List<DocumentHash> hashes = new ArrayList<>();
		if (request.getInputDocuments() != null) {
			for (Object document : request.getInputDocuments().getDocumentOrTransformedDataOrDocumentHash()) {
				if (document instanceof DocumentHash) {
					hashes.add((DocumentHash) document);
				}
			}
		}
		if (hashes.isEmpty()) {
			return createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "no DocumentHash");
		}
		if (hashes.size() > 1 && !profiles.contains(PROFILE_BATCH)) {
			return createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "more than one DocumentHash needs the batch processing profile");
		}
		boolean onDemand = profiles.contains(PROFILE_ON_DEMAND);
		if (timestamp && hashes.size() > 1) {
			return createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "a time-stamp is made over one DocumentHash");
		}
		if (onDemand && certificateRequest == null) {
			return createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "on-demand signing needs a CertificateRequest");
		}
		SignResponse response;
		try {
			KeyPair keyPair = keys.getStaticKeyPair();
			X509Certificate certificate = keys.getStaticCertificate();
			if (onDemand) {
				keyPair = keys.generateKeyPair();
				certificate = keys.createCertificate(
						X500Name.getInstance(new X500Principal(certificateRequest.getDistinguishedName()).getEncoded()), keyPair, false);
			}
			List<byte[]> signatures = new ArrayList<>();
			for (DocumentHash hash : hashes) {
				String digestMethod = hash.getDigestMethod() == null ? null : hash.getDigestMethod().getAlgorithm();
				String problem = keys.checkHash(digestMethod, hash.getDigestValue());
				if (problem != null) {
					return createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, problem);
				}
				if (timestamp) {
					signatures.add(keys.createTimestamp(digestMethod, hash.getDigestValue()));
				} else {
					signatures.add(keys.signHash(digestMethod, hash.getDigestValue(), keyPair, certificate));
				}
			}
			response = timestamp ? createTimestampResponse(request, signatures.get(0)) : createSignatureResponse(request, hashes, signatures);
			if (addRevocationInformation) {
				CRLList crls = new CRLList();
				crls.getCRL().add(keys.createCrl());
				RevocationInformationType revocationInformation = new RevocationInformationType();
				revocationInformation.setCRLs(crls);
				if (response.getOptionalOutputs() == null) {
					response.setOptionalOutputs(new AnyType());
				}
				response.getOptionalOutputs().getAny()
						.add(new JAXBElement<>(new QName(NS_AIS, "RevocationInformation"), RevocationInformationType.class, revocationInformation));
			}
		} catch (IllegalArgumentException e) {
			return createResponse(request, MAJOR_REQUESTER_ERROR, MINOR_GENERAL_ERROR, "invalid request: " + e.getMessage());
		} catch (Exception e) {
			return createResponse(request, MAJOR_RESPONDER_ERROR, MINOR_GENERAL_ERROR, "signing failed: " + e);
		}
		if (!profiles.contains(PROFILE_ASYNC)) {
			return response;
		}
		String responseID = UUID.randomUUID().toString();
		// The signatures already exist here, before the first Pending answer, and the Job keeps
		// the pendingPolls value current at this call. A later setPendingPolls changes only jobs
		// created after it.
		jobs.put(responseID, new Job(identity, response, pendingPolls));
		String consentUrl = null;
		if (profiles.contains(PROFILE_REDIRECT) && certificateRequest != null && certificateRequest.getStepUpAuthorisation() != null) {
			consentUrl = consentBaseUrl + responseID;
		}
		return createPendingResponse(request, responseID, consentUrl);
	}

	protected SignResponse createSignatureResponse(SignRequest request, List<DocumentHash> hashes, List<byte[]> signatures) {
		SignResponse response = createResponse(request, MAJOR_SUCCESS, null, null);
		SignatureObject signatureObject = new SignatureObject();
		if (signatures.size() == 1) {
			signatureObject.setBase64Signature(createBase64Signature(signatures.get(0)));
		} else {
			SignatureObjectsType signatureObjects = new SignatureObjectsType();
			for (int i = 0; i < signatures.size(); i++) {
				ExtendedSignatureObjectType extended = new ExtendedSignatureObjectType();
				extended.setWhichDocument(hashes.get(i).getID());
				extended.setBase64Signature(createBase64Signature(signatures.get(i)));
				signatureObjects.getExtendedSignatureObject().add(extended);
			}
			AnyType other = new AnyType();
			other.getAny().add(new JAXBElement<>(new QName(NS_AIS, "SignatureObjects"), SignatureObjectsType.class, signatureObjects));
			signatureObject.setOther(other);
		}
		response.setSignatureObject(signatureObject);
		return response;
	}

	protected SignResponse createTimestampResponse(SignRequest request, byte[] token) {
		SignResponse response = createResponse(request, MAJOR_SUCCESS, null, null);
		Timestamp timestamp = new Timestamp();
		timestamp.setRFC3161TimeStampToken(token);
		SignatureObject signatureObject = new SignatureObject();
		signatureObject.setTimestamp(timestamp);
		response.setSignatureObject(signatureObject);
		return response;
	}

	protected Base64Signature createBase64Signature(byte[] signature) {
		Base64Signature base64Signature = new Base64Signature();
		base64Signature.setType(SIGNATURE_TYPE_CMS);
		base64Signature.setValue(signature);
		return base64Signature;
	}
}
