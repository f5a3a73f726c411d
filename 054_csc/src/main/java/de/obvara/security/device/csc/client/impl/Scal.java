/*
 * Enum read from the JSON strings "1" and "2".
 */
package de.obvara.security.device.csc.client.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum Scal {

    @JsonProperty("1")
    SCAL1,

    @JsonProperty("2")
    SCAL2;

}
