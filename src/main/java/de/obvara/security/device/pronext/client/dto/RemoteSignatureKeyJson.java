package de.obvara.security.device.pronext.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One remote signature key of a user as the key manager lists it: the key id and its
 * certificate (DER, base64 in JSON).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public record RemoteSignatureKeyJson(

		@JsonProperty("keyId") String keyId,

		@JsonProperty("label") String label,

		@JsonProperty("certificate") byte[] certificate) {

}
