package de.obvara.tools.loadbalance;

import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.ext.Provider;

/**
 * Adds the load balancing cookie of the {@link LoadBalanceContext} to the replies of
 * {@link LoadBalanced} resources, so the client's next calls reach this node.
 */
@Provider
@LoadBalanced
public class LoadBalanceRequestFilter implements ContainerResponseFilter {

	@Override
	public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) {
		NewCookie cookie = LoadBalanceContext.get().createCookie();
		if (cookie != null) {
			responseContext.getHeaders().add(HttpHeaders.SET_COOKIE, cookie);
		}
	}
}
