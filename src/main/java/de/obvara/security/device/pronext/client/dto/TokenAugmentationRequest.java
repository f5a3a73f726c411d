package de.obvara.security.device.pronext.client.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The body of the IdP token augmentation: the access token and the (DER) public key of the key
 * pair that will sign the signature activation data (base64 in JSON).
 */
public record TokenAugmentationRequest(

		@JsonProperty("token") byte[] token,

		@JsonProperty("publicKey") byte[] publicKey) {

}
