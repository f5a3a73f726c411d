package de.obvara.security.ssl;

import javax.net.ssl.SSLContext;

/**
 * A subclass of #SSLContext that delegates to another {@link SSLContext}.
 */
public class DelegatingSslContext extends SSLContext {

	public DelegatingSslContext(SSLContext context) {
		super(new DelegatingSslContextSpi(context), context.getProvider(), context.getProtocol());
	}

}
