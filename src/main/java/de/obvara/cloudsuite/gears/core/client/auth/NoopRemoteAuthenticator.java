/*
 * Implements the request processor as a no-op, so requests built through it go out with no
 * credentials and the shared instance serves any caller.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;

import jakarta.ws.rs.client.Invocation;

/**
 * Sends requests without authentication.
 */
public class NoopRemoteAuthenticator implements IRequestProcessor {

	public static final NoopRemoteAuthenticator INSTANCE = new NoopRemoteAuthenticator();

	public NoopRemoteAuthenticator() {
		super();
	}

	@Override
	public void process(Invocation.Builder builder) {
		// no authentication
	}

}
