/*
 * JSON record of a credential's certificate details; createCredential reads only certificates,
 * whose byte arrays Jackson decodes from Base64 strings, the first becoming the credential's
 * certificate.
 */
package de.obvara.security.device.csc.client.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record CertificateInfo(
        @JsonProperty("status")
        CertificateStatus status,
        @JsonProperty("issuerDN")
        String issuer,
        @JsonProperty("subjectDN")
        String subject,
        @JsonProperty("serialNumber")
        String serialNumber,
        @JsonProperty("validFrom")
        String validFrom,
        @JsonProperty("validTo")
        String validTo,
        @JsonProperty("certificates")
        List<byte[]> certificates) {

}
