package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The answer of the v1 "credentials/list" call: one page of credential ids and the token for the
 * next page (null on the last page).
 */
public record ListCredentialsResponse(

		@JsonProperty("credentialIDs") List<String> credentialIds,

		@JsonProperty("nextPageToken") String nextPageToken) {

}
