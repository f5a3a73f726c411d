package de.obvara.etsi.rdsc.api.signatures;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The signDoc response of ETSI TS 119 432: the detached signatures (one per document digest, in
 * request order) and the ids of request and response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignDocResponse {

	@JsonProperty("SignatureObject")
	private List<byte[]> detachedSignatures;

	@JsonProperty("requestID")
	private String requestId;

	@JsonProperty("responseID")
	private String responseId;

	public List<byte[]> getDetachedSignatures() {
		return detachedSignatures;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getResponseId() {
		return responseId;
	}

	public void setDetachedSignatures(List<byte[]> detachedSignatures) {
		this.detachedSignatures = detachedSignatures;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}

}
