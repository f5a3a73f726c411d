/*
 * Hook that adjusts an outgoing JAX-RS client request builder for a target URI.
 */
package de.obvara.cloudsuite.gears.demo.model;

import jakarta.ws.rs.client.Invocation;

import java.net.URI;

public abstract class CallModifier {

	public abstract void accept(Invocation.Builder builder, URI target);
}
