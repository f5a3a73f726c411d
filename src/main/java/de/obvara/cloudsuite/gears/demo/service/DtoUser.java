/*
 * Bean holding the authenticated demo user's name and claims; the getUser endpoint fills it
 * through its setters and returns it in its response.
 */
package de.obvara.cloudsuite.gears.demo.service;

import java.util.Map;

/**
 * The authenticated demo user: name and claims.
 */
public class DtoUser {

	private String name;

	private Map<String, Object> claims;

	public Map<String, Object> getClaims() {
		return claims;
	}

	public String getName() {
		return name;
	}

	public void setClaims(Map<String, Object> claims) {
		this.claims = claims;
	}

	public void setName(String name) {
		this.name = name;
	}

}
