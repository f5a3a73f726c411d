/*
 * JSON reply of credentials/list, holding the credential IDs and their per-credential info
 * entries.
 */
package de.obvara.security.device.csc.client.impl.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record ListCredentialsResponse(

		@JsonProperty("credentialIDs") List<String> credentialIds,

		@JsonProperty("credentialInfos") List<CredentialInfoWithId> credentialInfos,

		@JsonProperty("onlyValid") Boolean onlyValid) {

}
