package de.obvara.security.certificate.filter.standard;

import de.obvara.tools.functor.IArgs;

public class X509CertificateFilterOrFactory extends
		X509CertificateFilterPredicateFactory {

	public Object createInstance(IArgs args) {
		// Args are ignored; the new filter keeps this factory for serialization.
		return new X509CertificateFilterOr(this);
	}

}
