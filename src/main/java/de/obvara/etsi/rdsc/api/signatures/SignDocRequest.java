/*
 * Plain data holder for one signDoc call: setters fill it and Jackson writes each field under the
 * name in its annotation. There are no checks, so any field may be null; NON_NULL leaves null
 * fields out of the JSON, and unknown properties are skipped when reading.
 */
package de.obvara.etsi.rdsc.api.signatures;

import de.obvara.etsi.rdsc.api.common.OperationMode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The signDoc request of ETSI TS 119 432: which credential signs which document digests, in
 * which format and conformance level, authorized by the SAD.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignDocRequest {

	/**
	 * The wire keys "requestID" and "credentialID" keep the upper case ID while the Java names use
	 * Id; the annotation, not the field name, sets the JSON key.
	 */
	@JsonProperty("requestID")
	private String requestId;

	@JsonProperty("profile")
	private String profile;

	@JsonProperty("operationMode")
	private OperationMode operationMode;

	@JsonProperty("credentialID")
	private String credentialId;

	/**
	 * Written as a single letter through SignatureFormat.getValue, e.g. PADES becomes "P".
	 */
	@JsonProperty("signatureFormat")
	private SignatureFormat signatureFormat;

	/**
	 * The key "conformance_level" uses an underscore, unlike its camel case neighbours; the value
	 * is written through ConformanceLevel.getValue, e.g. B_T becomes "AdES-B-T".
	 */
	@JsonProperty("conformance_level")
	private ConformanceLevel conformanceLevel;

	@JsonProperty("documentDigests")
	private DocumentDigests documentDigests;

	/**
	 * Integer rather than int, so an unset count stays null and is left out of the JSON instead of
	 * being sent as 0.
	 */
	@JsonProperty("numSignatures")
	private Integer numSignatures;

	/**
	 * The key is the upper case "SAD"; the value is passed on as an opaque string.
	 */
	@JsonProperty("SAD")
	private String sad;

	public ConformanceLevel getConformanceLevel() {
		return conformanceLevel;
	}

	public String getCredentialId() {
		return credentialId;
	}

	public DocumentDigests getDocumentDigests() {
		return documentDigests;
	}

	public Integer getNumSignatures() {
		return numSignatures;
	}

	public OperationMode getOperationMode() {
		return operationMode;
	}

	public String getProfile() {
		return profile;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getSad() {
		return sad;
	}

	public SignatureFormat getSignatureFormat() {
		return signatureFormat;
	}

	public void setConformanceLevel(ConformanceLevel conformanceLevel) {
		this.conformanceLevel = conformanceLevel;
	}

	public void setCredentialId(String credentialId) {
		this.credentialId = credentialId;
	}

	public void setDocumentDigests(DocumentDigests documentDigests) {
		this.documentDigests = documentDigests;
	}

	public void setNumSignatures(Integer numSignatures) {
		this.numSignatures = numSignatures;
	}

	public void setOperationMode(OperationMode operationMode) {
		this.operationMode = operationMode;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setSad(String sad) {
		this.sad = sad;
	}

	public void setSignatureFormat(SignatureFormat signatureFormat) {
		this.signatureFormat = signatureFormat;
	}

}
