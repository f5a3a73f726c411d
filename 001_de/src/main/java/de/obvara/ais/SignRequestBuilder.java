package de.obvara.ais;

import ch.dorvovex.ais._1_0.schema.AddRevocationInformationType;
import ch.dorvovex.ais._1_0.schema.CertificateRequestType;
import ch.dorvovex.ais._1_0.schema.ObjectFactory;
import ch.dorvovex.ais._1_0.schema.PhoneType;
import ch.dorvovex.ais._1_0.schema.StepUpAuthorisationType;

import de.obvara.tools.collection.ListTools;
import de.obvara.tools.hex.HexTools;

import jakarta.xml.bind.JAXBElement;

import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import oasis.names.tc.dss._1_0.core.schema.DocumentHash;
import oasis.names.tc.dss._1_0.core.schema.InputDocuments;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.UpdateSignatureInstructionType;

import org.w3._2000._09.xmldsig.DigestMethodType;

/**
 * A helper to build valid {@link SignRequest} structures.
 *
 */
@SuppressWarnings("restriction")
public class SignRequestBuilder extends BaseRequestBuilder<SignRequest, SignRequestBuilder> {

    /**
     * Element name for the SignatureStandard optional input. No factory method is used for it, so
     * withSignatureStandard wraps the value in a JAXBElement built from this name.
     */
    private static final QName SIGNATURE_STANDARD_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema",
            "SignatureStandard");

    private static final List<String> SIGNATURE_STANDARDS = ListTools.with("cades", "pades", "pades_baseline");

    /**
     * Factory for the AIS-specific elements such as AddOcspResponse, AddRevocationInformation and
     * CertificateRequest. DSS core elements come from the inherited coreObjectFactory.
     */
    private final ObjectFactory dorvovexObjectFactory = new ObjectFactory();

    private final org.w3._2000._09.xmldsig.ObjectFactory xmldsigObjectFactory = new org.w3._2000._09.xmldsig.ObjectFactory();

    /**
     * Default constructor
     */
    public SignRequestBuilder() {
        // Starts from an empty SignRequest, and every with... call adds to this instance.
        baseRequest = coreObjectFactory.createSignRequest();
    }

    /**
     * Create a builder for a given {@code signRequest}. All entities from the
     * {@code signRequest} will be preserved.
     *
     */
    public SignRequestBuilder(SignRequest signRequest) {
        super(signRequest);
    }

    /**
     * Guarantee to have inputDocuments entity.
     */
    protected InputDocuments getInputDocuments() {
        // The container is created on first use and stored on the request. Repeated
        // withDocumentHash calls therefore append to the same list instead of replacing it.
        InputDocuments inputDocuments = baseRequest.getInputDocuments();
        if (inputDocuments == null) {
            inputDocuments = coreObjectFactory.createInputDocuments();
            baseRequest.setInputDocuments(inputDocuments);
        }
        return inputDocuments;
    }

    /**
     * Add the asynchronous profile to this request.
     *
     * @return This builder for chaining
     */
    public SignRequestBuilder withAdditionalProfileAsync() {
        return withAdditionalProfile("urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing");
    }

    /**
     * Add the batch processing profile to this request.
     *
     * @return This builder for chaining
     */
    public SignRequestBuilder withAdditionalProfileBatchProcessing() {
        return withAdditionalProfile("http://ais.dorvovex.ch/1.0/profiles/batchprocessing");
    }

    /**
     * Add the on demand profile to this request.
     *
     * @return This builder for chaining
     */
    public SignRequestBuilder withAdditionalProfileOnDemand() {
        return withAdditionalProfile("http://ais.dorvovex.ch/1.0/profiles/ondemandcertificate");
    }

    /**
     * Add the redirect profile to this request.
     *
     * @return This builder for chaining
     */
    public SignRequestBuilder withAdditionalProfileRedirect() {
        return withAdditionalProfile("http://ais.dorvovex.ch/1.1/profiles/redirect");
    }

    /**
     * Add the timestamping profile to this request.
     *
     * @return This builder for chaining
     */
    public SignRequestBuilder withAdditionalProfileTimestamping() {
        return withAdditionalProfile("urn:oasis:names:tc:dss:1.0:profiles:timestamping");
    }

    /**
     * Add an AddOCSPResponse input
     *
     * @param type
     *                 the instruction type, may be {@code null}
     * @return This builder for chaining
     */
    public SignRequestBuilder withAddOcspResponse(String type) {
        // A null type still adds an AddOcspResponse element, just without an instruction value.
        UpdateSignatureInstructionType instruction = null;
        if (type != null) {
            instruction = coreObjectFactory.createUpdateSignatureInstructionType();
            instruction.setType(type);
        }
        getOptionalInputs().getAny().add(dorvovexObjectFactory.createAddOcspResponse(instruction));
        return this;
    }

    /**
     * Add an AddRevocationInformation input
     *
     * @return This builder for chaining
     */
    public SignRequestBuilder withAddRevocationInformation() {
        return withAddRevocationInformation(null);
    }

    /**
     * Add an AddRevocationInformation input
     *
     * @param type
     * @return This builder for chaining
     */
    public SignRequestBuilder withAddRevocationInformation(String type) {
        // Unlike the OCSP and timestamp inputs, the info object is always created. A null type
        // only leaves its type unset.
        AddRevocationInformationType info = dorvovexObjectFactory.createAddRevocationInformationType();
        info.setType(type);
        getOptionalInputs().getAny().add(dorvovexObjectFactory.createAddRevocationInformation(info));
        return this;
    }

    /**
     * Add an AddTimestamp input
     *
     * @param type
     *                 the instruction type, may be {@code null}
     * @return This builder for chaining
     */
    public SignRequestBuilder withAddTimestamp(String type) {
        // As with AddOcspResponse, the element is added even when type is null, then without an
        // instruction. This one is a DSS core element.
        UpdateSignatureInstructionType instruction = null;
        if (type != null) {
            instruction = coreObjectFactory.createUpdateSignatureInstructionType();
            instruction.setType(type);
        }
        getOptionalInputs().getAny().add(coreObjectFactory.createAddTimestamp(instruction));
        return this;
    }

    /**
     * Add a CertificateRequest input
     *
     * @param distinguishedNameString
     * @return This builder for chaining
     */
    public SignRequestBuilder withCertificateRequest(String distinguishedNameString) {
        // Each call appends another CertificateRequest, so a second call does not replace the
        // first.
        log("distinguishedName", () -> distinguishedNameString);
        CertificateRequestType certificateRequest = new CertificateRequestType();
        certificateRequest.setDistinguishedName(distinguishedNameString);
        getOptionalInputs().getAny().add(dorvovexObjectFactory.createCertificateRequest(certificateRequest));
        return this;
    }

    /**
     * Add a CertificateRequest input
     *
     * @param distinguishedNameString
     * @return This builder for chaining
     */
    public SignRequestBuilder withCertificateRequest(String distinguishedNameString,
            StepUpAuthorisationType stepUpAuthorisation) {
        log("csr.distinguishedName", () -> distinguishedNameString);
        CertificateRequestType certificateRequest = new CertificateRequestType();
        certificateRequest.setDistinguishedName(distinguishedNameString);
        // A null stepUpAuthorisation leaves the field unset, which gives the same element as the
        // single-argument overload.
        if (stepUpAuthorisation != null) {
            certificateRequest.setStepUpAuthorisation(stepUpAuthorisation);
        }
        getOptionalInputs().getAny().add(dorvovexObjectFactory.createCertificateRequest(certificateRequest));
        return this;
    }

    /**
     * Add a CertificateRequest input
     *
     * @param distinguishedNameString
     * @return This builder for chaining
     */
    public SignRequestBuilder withCertificateRequest(String distinguishedNameString, String language,
            String messageString, String msisdnString) {
        // Step-up data is built only when an MSISDN is given. Language and message are ignored
        // without one.
        StepUpAuthorisationType stepUpAuthorisation = null;
        if (msisdnString != null) {
            stepUpAuthorisation = new StepUpAuthorisationType();
            PhoneType phone = new PhoneType();
            phone.setLanguage(language);
            log("stepup.language", () -> language);
            phone.setMessage(messageString);
            log("stepup.message", () -> messageString);
            phone.setMSISDN(msisdnString);
            log("stepup.msisdn", () -> msisdnString);
            stepUpAuthorisation.setPhone(phone);
        }
        return withCertificateRequest(distinguishedNameString, stepUpAuthorisation);
    }

    /**
     * Add a CertificateRequest for testing
     *
     * @param distinguishedNameString
     * @return This builder for chaining
     */
    public SignRequestBuilder withCertificateRequestTest(String distinguishedNameString, String msisdnString) {
        // Uses the fixed language "EN" and message "Please confirm", with the given MSISDN
        // deciding whether step-up is added.
        withCertificateRequest(distinguishedNameString, "EN", "Please confirm", msisdnString);
        return this;
    }

    /**
     * Add an {@link DocumentHash} input with the given {@code algorithm} and
     * {@code digestValue}.
     *
     * @param algorithm
     *                       the digest method, expressed as a URI.
     * @param digestValue
     *                       the digest over the message that is subject to the
     *                       signature.
     * @return This builder for chaining
     */
    public SignRequestBuilder withDocumentHash(String algorithm, byte[] digestValue) {
        // Adds the hash without an ID.
        return withDocumentHash(null, algorithm, digestValue);
    }

    /**
     * Add an {@link DocumentHash} input with the given {@code algorithm} and
     * {@code digestValue}.
     *
     * @param algorithm
     *                       the digest method, expressed as a URI.
     * @param digestValue
     *                       the digest over the message that is subject to the
     *                       signature.
     * @return This builder for chaining
     */
    public SignRequestBuilder withDocumentHash(String id, String algorithm, byte[] digestValue) {
        // Each call appends one more DocumentHash, and hashes added earlier stay in the request.
        log("document.id", () -> id);
        log("document.algorithm", () -> algorithm);
        log("document.digestValue", () -> HexTools.bytesToHexString(digestValue));

        DocumentHash documentHash = coreObjectFactory.createDocumentHash();
        documentHash.setID(id);

        DigestMethodType digestMethod = xmldsigObjectFactory.createDigestMethodType();
        digestMethod.setAlgorithm(algorithm);
        documentHash.setDigestMethod(digestMethod);

        documentHash.setDigestValue(digestValue);
        getInputDocuments().getDocumentOrTransformedDataOrDocumentHash().add(documentHash);
        return this;
    }

    /**
     * Create a dummy DocumentHash entity using SHA-256
     */
    public SignRequestBuilder withDocumentHashDummy() {
        // 32 bytes is the SHA-256 digest length, which matches the algorithm URI below. The
        // content is fixed filler, not the hash of any document.
        byte[] digest = new byte[32];
        Arrays.fill(digest, (byte) 7);
        return withDocumentHash("http://www.w3.org/2001/04/xmlenc#sha256", digest);
    }

    /**
     * Add a SignatureStandard input
     *
     * @return This builder for chaining
     */
    public SignRequestBuilder withSignatureStandard(SignatureStandard standard) {
        log("signatureStandard", () -> standard);
        // The enum constant name is sent as the element text, so SignatureStandard.pades_baseline
        // becomes "pades_baseline". Renaming a constant changes the value sent.
        getOptionalInputs().getAny().add(new JAXBElement<String>(SIGNATURE_STANDARD_QNAME, String.class, standard
                .name()));
        return this;
    }

    /**
     * Add a SignatureType input
     *
     * @return This builder for chaining
     */
    public SignRequestBuilder withSignatureType(String typeString) {
        log("type", () -> typeString);
        // Each call adds another SignatureType element rather than replacing an earlier one.
        getOptionalInputs().getAny().add(coreObjectFactory.createSignatureType(typeString));
        return this;
    }

    /**
     * Add a CMS SignatureType input
     *
     * @return This builder for chaining
     */
    public SignRequestBuilder withSignatureTypeCms() {
        return withSignatureType("urn:ietf:rfc:3369");
    }

    /**
     * Add a timestamping SignatureType input
     *
     * @return This builder for chaining
     */
    public SignRequestBuilder withSignatureTypeTimestamp() {
        return withSignatureType("urn:ietf:rfc:3161");
    }
}
