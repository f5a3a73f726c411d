/*
 * Validation material returned with signDoc, each entry being the raw encoded OCSP response, CRL
 * or certificate.
 */
package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record ValidationInfo(

		@JsonProperty("ocsp") List<byte[]> ocspResponses,

		@JsonProperty("crl") List<byte[]> crls,

		@JsonProperty("certificates") List<byte[]> certificates) {

}
