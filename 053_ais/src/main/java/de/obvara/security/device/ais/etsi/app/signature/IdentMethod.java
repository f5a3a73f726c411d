/*
 * Holds an identification method type and renders it as a JSON object that has a type key only
 * when the type is not blank.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import com.nimbusds.oauth2.sdk.util.StringUtils;

import net.minidev.json.JSONObject;

public class IdentMethod {
	private String type;

	public IdentMethod(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		if (StringUtils.isNotBlank(type)) {
			object.put("type", type);
		}
		return object;
	}

	@Override
	public String toString() {
		// Returns the raw type, which may be null.
		return type;
	}
}
