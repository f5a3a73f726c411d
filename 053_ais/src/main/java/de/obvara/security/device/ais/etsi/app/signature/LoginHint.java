/*
 * Holds a namespace and an identifier for the user to authenticate with, and renders them as a
 * JSON object that leaves out blank parts.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import com.nimbusds.oauth2.sdk.util.StringUtils;

import net.minidev.json.JSONObject;

public class LoginHint {
	private String namespace;
	private String identifier;

	public LoginHint(String namespace, String identifier) {
		this.namespace = namespace;
		this.identifier = identifier;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * For example, namespace msisdn and identifier +123456 give
	 * {"namespace":"msisdn","identifier":"+123456"}, while a blank namespace leaves only the
	 * identifier key.
	 */
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		if (StringUtils.isNotBlank(namespace)) {
			object.put("namespace", namespace);
		}
		if (StringUtils.isNotBlank(identifier)) {
			object.put("identifier", identifier);
		}
		return object;
	}

	@Override
	public String toString() {
		// Null fields print as the text null, for example "null:+123456".
		return String.format("%s:%s", namespace, identifier);
	}
}
