/*
 * Key state, read from the JSON strings enabled and disabled.
 */
package de.obvara.security.device.csc.client.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum KeyStatus {

    @JsonProperty("enabled")
    ENABLED,

    @JsonProperty("disabled")
    DISABLED;

}
