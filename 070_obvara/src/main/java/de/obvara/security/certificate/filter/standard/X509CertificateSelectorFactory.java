package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.factory.common.CommonFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Create certificate selectors, that can be used to search or select
 * certificates according to their properties.
 */
public class X509CertificateSelectorFactory extends CommonFactory {

	/**
	 * Passes itself as factory so that serialize() writes this factory's id instead of the class
	 * name.
	 */
	@Override
	public Object createInstance(IArgs args) {
		return new X509CertificateSelector(this);
	}

	/**
	 * Results are declared as the general filter type, not as the selector class.
	 */
	public Class getResultType() {
		return IX509CertificateFilter.class;
	}

}
