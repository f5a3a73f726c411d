/*
 * Shared base for the AND and OR filter factories that declares IX509CertificateFilter as the type
 * of the objects they create.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.factory.common.CommonFactory;

public abstract class X509CertificateFilterPredicateFactory extends
		CommonFactory {

	@Override
	public Class getResultType() {
		return IX509CertificateFilter.class;
	}

}
