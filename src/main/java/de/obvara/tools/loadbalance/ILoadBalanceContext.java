package de.obvara.tools.loadbalance;

import de.obvara.tools.servicelocator.ServiceImplementation;

import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.UriBuilder;

/**
 * Describes how a client is kept on this server node behind a load balancer ("sticky session"):
 * by a cookie and, for URLs handed to a client, by a request parameter of the same name and value.
 * <p>
 * The default ({@link LoadBalanceContext}) does no load balancing.
 */
@ServiceImplementation(LoadBalanceContext.class)
public interface ILoadBalanceContext {

	/**
	 * The cookie tying a client to this node, or null if there is none.
	 */
	public NewCookie createCookie();

	/**
	 * The name of the cookie and of the request parameter, or null if there is none.
	 */
	public String getCookieName();

	/**
	 * The value identifying this node, or null if there is none.
	 */
	public String getCookieValue();

	/**
	 * <code>true</code> if clients are tied to this node.
	 */
	public boolean isEnabled();

	/**
	 * Add the parameter tying a client to this node to <code>uriBuilder</code> (if enabled).
	 */
	public void processUri(UriBuilder uriBuilder);
}
