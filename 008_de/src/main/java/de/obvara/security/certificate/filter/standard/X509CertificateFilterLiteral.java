/*
 * A filter whose accept returns one fixed boolean, whatever the certificate. ACCEPT and REJECT are
 * shared instances built without a factory. configure reads the "accept" attribute, defaulting to
 * "true", and serialize writes that same attribute together with either the factory id or the
 * class name.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.string.StringTools;

/**
 * A literal filter that either accepts or rejects every certificate.
 */
public class X509CertificateFilterLiteral extends CommonX509CertificateFilter
		implements IElementSerializable, IElementConfigurable {

	public final static IX509CertificateFilter ACCEPT = new X509CertificateFilterLiteral(
			true);

	public final static IX509CertificateFilter REJECT = new X509CertificateFilterLiteral(
			false);

	/**
	 * When the factory constructor is used, this stays false until configure sets it.
	 */
	private boolean accept;

	protected X509CertificateFilterLiteral(boolean accept) {
		// Passes a null factory, so the shared constants serialize with a "class" attribute
		// instead of a "factory" id.
		this(null);
		this.accept = accept;
	}

	protected X509CertificateFilterLiteral(IFactory factory) {
		super(factory);
	}

	public boolean accept(IX509Certificate certificate) {
		return accept;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		String value = element.attributeValue("accept", "true");
		// An empty value leaves the current setting unchanged. Boolean.valueOf ignores case, so
		// "TRUE" gives true, but any other text, such as "yes", gives false.
		if (!StringTools.isEmpty(value)) {
			accept = Boolean.valueOf(value);
		}
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		if (getFactory() != null) {
			element.setAttributeValue("factory", getFactory().getId());
		} else {
			element.setAttributeValue("class", getClass().getName());
		}
		element.setAttributeValue("accept", String.valueOf(accept));
	}
}
