package de.obvara.security.certificate.filter;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;

/**
 * Base of the certificate filters. The factory that made a filter (null for filters made
 * directly) is kept so that serialization can write its id.
 */
public abstract class CommonX509CertificateFilter implements IX509CertificateFilter, IFactorySupport {

	private final IFactory factory;

	protected CommonX509CertificateFilter(IFactory factory) {
		super();
		this.factory = factory;
	}

	@Override
	public IFactory getFactory() {
		return factory;
	}
}
