/*
 * Factory that ignores its args and returns a new X509CertificateFilterAnd, handing it this
 * factory.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.tools.functor.IArgs;

public class X509CertificateFilterAndFactory extends
		X509CertificateFilterPredicateFactory {

	public Object createInstance(IArgs args) {
		return new X509CertificateFilterAnd(this);
	}

}
