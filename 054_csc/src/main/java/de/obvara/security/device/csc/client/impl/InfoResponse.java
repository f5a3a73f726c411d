/*
 * Reply of the info call. The factory parses version from the "specs" field to pick the client
 * class, and takes oauth2 and oauth2issuer only when the caller passes no value.
 */
package de.obvara.security.device.csc.client.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obvara.security.device.csc.client.AuthType;

import java.util.List;

public record InfoResponse(
		@JsonProperty("specs")
        String version,
        @JsonProperty("name")
        String name,
        @JsonProperty("logo")
        String logo,
        @JsonProperty("region")
        String region,
        @JsonProperty("lang")
        String lang,
        @JsonProperty("description")
        String description,
        @JsonProperty("authType")
        List<AuthType> authTypes,
        @JsonProperty("oauth2")
        String oauth2BaseUri,
        @JsonProperty("oauth2issuer")
        String oauth2Issuer,
        @JsonProperty("methods")
        List<String> methods) {

}
