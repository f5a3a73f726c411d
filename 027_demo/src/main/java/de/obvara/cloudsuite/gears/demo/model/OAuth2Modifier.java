/*
 * Adds an 'Authorization: Bearer' header with the fixed token to each request it modifies,
 * whatever the target URI.
 */
package de.obvara.cloudsuite.gears.demo.model;

import jakarta.ws.rs.client.Invocation;

import java.net.URI;

public class OAuth2Modifier extends CallModifier {

	private final String token;

	public OAuth2Modifier(String token) {
		super();
		this.token = token;
	}

	@Override
	public void accept(Invocation.Builder builder, URI target) {
		builder.header("Authorization", "Bearer " + token);
	}
}
