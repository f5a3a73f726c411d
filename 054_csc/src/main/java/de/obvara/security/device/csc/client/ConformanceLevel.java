package de.obvara.security.device.csc.client;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson reads and writes each level only by its JsonProperty string, so the constant names may
 * change but the strings must match the service.
 */
public enum ConformanceLevel {

    /**
     * Baseline B-Level signatures.
     */
    @JsonProperty("Ades-B-B")
    ADES_B_B,

    /**
     * Baseline B-Level signatures with trusted timestamp.
     */
    @JsonProperty("Ades-B-T")
    ADES_B_T,

    /**
     * Baseline B-Level signatures with long-term validation data.
     */
    @JsonProperty("Ades-B-LT")
    ADES_B_LT,

    /**
     * Baseline B-Level signatures with long-term validation data and an additional timestamp.
     */
    @JsonProperty("Ades-B-LTA")
    ADES_B_LTA,
    
    /**
     * Levels named without the "-B" part; they use the same string mapping.
     */
    @JsonProperty("Ades-B")
    ADES_B,
    
    @JsonProperty("Ades-T")
    ADES_T,
    
    @JsonProperty("Ades-LT")
    ADES_LT,
    
    @JsonProperty("Ades-LTA")
    ADES_LTA
}
