package de.obvara.tools.loadbalance;

import de.obvara.tools.servicelocator.ServiceLocator;

import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.UriBuilder;

/**
 * The {@link ILoadBalanceContext} without load balancing, and the access to the context of the
 * application ({@link #get()}, the one held by the {@link ServiceLocator}).
 */
public class LoadBalanceContext implements ILoadBalanceContext {

	static public ILoadBalanceContext get() {
		return ServiceLocator.get().get(ILoadBalanceContext.class);
	}

	public LoadBalanceContext() {
		super();
	}

	@Override
	public NewCookie createCookie() {
		return null;
	}

	@Override
	public String getCookieName() {
		return null;
	}

	@Override
	public String getCookieValue() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void processUri(UriBuilder uriBuilder) {
		// no load balancing
	}
}
