package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * The signatures of a request, in the order of its digests, with the CRLs and OCSP responses (DER, base64 in JSON) for validation.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public record SignatureData(
		@JsonProperty("signatureItems") List<SignatureItem> signatureItems,
		@JsonProperty("crls") List<byte[]> crls,
		@JsonProperty("ocsps") List<byte[]> ocsps
) {
}
