/*
 * Key details; createCredential requires algo to be non-null and maps each OID to a
 * SignatureAlgorithm.
 */
package de.obvara.security.device.csc.client.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record KeyInfo(
        @JsonProperty("status")
        KeyStatus status,
        @JsonProperty("algo")
        List<String> supportedAlgorithmOids,
        @JsonProperty("len")
        Integer length,
        @JsonProperty("curve")
        String curveOid) {

}
