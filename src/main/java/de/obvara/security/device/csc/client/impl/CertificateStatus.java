package de.obvara.security.device.csc.client.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The status of the end entity certificate of a credential (CSC credentials/info "cert/status").
 */
public enum CertificateStatus {

    @JsonProperty("valid")
    VALID,

    @JsonProperty("expired")
    EXPIRED,

    @JsonProperty("revoked")
    REVOKED,

    @JsonProperty("suspended")
    SUSPENDED;

}
