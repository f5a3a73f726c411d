/*
 * Jackson DTOs for a sign-hash reply. The outer record carries signature data, a status string and
 * an untyped last error, while Accepted holds a hash key and a status. Unknown JSON fields are
 * ignored on reading and null components are left out on writing. The explicit accessors repeat
 * the property names for Jackson.
 */
package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public record SignHashResponse(
		@JsonProperty("signatureData") SignatureData signatureData,
		@JsonProperty("signStatus") String signStatus,
		@JsonProperty("lastError") Object lastError
) {
	@JsonProperty("signatureData")
	public SignatureData signatureData() { return signatureData; }

	@JsonProperty("signStatus")
	public String signStatus() { return signStatus; }

	@JsonProperty("lastError")
	public Object lastError() { return lastError; }

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public record Accepted(
			@JsonProperty("hashKey") String hashKey,
			@JsonProperty("signStatus") String signStatus
	) {
		@JsonProperty("hashKey")
		public String hashKey() { return hashKey; }

		@JsonProperty("signStatus")
		public String signStatus() { return signStatus; }
	}
}
