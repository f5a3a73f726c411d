/*
 * JSON body of one document digest group in a signDoc request; Jackson writes each hash and the
 * algorithm parameters as Base64 strings under the given property names.
 */
package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.security.device.csc.client.ConformanceLevel;
import de.obvara.security.device.csc.client.SignatureFormat;

import java.util.List;

public record DocumentDigest(

		@JsonProperty(value = "hashes") List<byte[]> hashes,

		@JsonProperty(value = "hashAlgorithmOID") String hashAlgorithmOid,

		@JsonProperty(value = "signature_format") SignatureFormat signatureFormat,

		@JsonProperty(value = "conformance_level") ConformanceLevel conformanceLevel,

		@JsonProperty(value = "signAlgo") String signatureAlgorithmOid,

		@JsonProperty(value = "signAlgoParams") byte[] signatureAlgorithmParams) {

}
