package de.obvara.etsi.rdsc.api.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The error answer of an ETSI TS 119 432 service: an error code and its description.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {

	@JsonProperty("error")
	private String errorCode;

	@JsonProperty("error_description")
	private String errorDescription;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

}
