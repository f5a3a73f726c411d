/*
 * Adds an HTTP Basic Authorization header to each request it processes, built from a user name and
 * a Secret password. Both are kept in mutable fields set by a constructor or by setters, and they
 * are read each time process runs.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;
import de.obvara.tools.crypto.Secret;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.HttpHeaders;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Authenticates requests with user and password (HTTP basic authentication).
 */
public class UserPasswordAuthenticator implements IRequestProcessor {

	private String user;

	private Secret password;

	public UserPasswordAuthenticator() {
		super();
	}

	public UserPasswordAuthenticator(String user, Secret password) {
		super();
		this.user = user;
		this.password = password;
	}

	public UserPasswordAuthenticator(String user, String password) {
		// A null String password stays null, and process later sends it as an empty password.
		this(user, password == null ? null : new Secret(password.toCharArray()));
	}

	public Secret getPassword() {
		return password;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Adds the "Authorization: Basic" header; nothing without a user.
	 */
	@Override
	public void process(Invocation.Builder builder) {
		// Without a user no header is added, even when a password is set.
		if (user == null) {
			return;
		}
		String pw = password == null ? "" : new String(password.getChars());
		// The user and password are joined with a colon and sent as UTF-8 bytes; with user "user"
		// and no password, "user:" encodes to dXNlcjo=.
		String token = Base64.getEncoder().encodeToString((user + ":" + pw).getBytes(StandardCharsets.UTF_8));
		builder.header(HttpHeaders.AUTHORIZATION, "Basic " + token);
	}

	public void setPassword(Secret password) {
		this.password = password;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
