package de.obvara.security.device.deepsign.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * The body of POST sign: the digests plus how the signer is identified and asked (signature mode, jurisdiction, authority service did or ras, phone number, language, did identity) and the document name for a single digest.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public record SignHashRequest(
		@JsonProperty("hashes") List<Hash> hashes,
		@JsonProperty("hashKey") String hashKey,
		@JsonProperty("signatureMode") String signatureMode,
		@JsonProperty("jurisdiction") String jurisdiction,
		@JsonProperty("authorityService") String authorityService,
		@JsonProperty("phoneNumber") String phoneNumber,
		@JsonProperty("language") String language,
		@JsonProperty("didIdentityId") String didIdentityId,
		@JsonProperty("documentName") String documentName
) {
}
