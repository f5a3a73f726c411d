package de.obvara.tools.loadbalance;

import de.obvara.tools.jaxrs.StandardRequestContext;

import jakarta.ws.rs.core.UriBuilder;

/**
 * An {@link de.obvara.tools.jaxrs.IRequestContext} whose URLs keep the client on this node: the
 * load balancing parameter of the {@link LoadBalanceContext} is added to each builder.
 */
public class LoadBalanceRequestContext extends StandardRequestContext {

	public LoadBalanceRequestContext() {
		super();
	}

	@Override
	public UriBuilder getUriBuilderContext() {
		UriBuilder result = super.getUriBuilderContext();
		LoadBalanceContext.get().processUri(result);
		return result;
	}

	@Override
	public UriBuilder getUriBuilderRoot() {
		UriBuilder result = super.getUriBuilderRoot();
		LoadBalanceContext.get().processUri(result);
		return result;
	}
}
