/*
 * Filter whose verdict is a fixed boolean that ignores the certificate. ACCEPT and REJECT are
 * shared instances, and configure and serialize read and write the verdict as an accept attribute
 * on an XML element.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.dom4j.ElementConfigurationException;
import de.obvara.tools.dom4j.ElementSerializationException;
import de.obvara.tools.dom4j.IElementConfigurable;
import de.obvara.tools.dom4j.IElementSerializable;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.string.StringTools;

import org.dom4j.Element;

public class X509CertificateFilterLiteral extends CommonX509CertificateFilter implements IElementSerializable, IElementConfigurable {

	/**
	 * Shared constants built without a factory, so serialize writes a class attribute for them.
	 */
	public static final IX509CertificateFilter ACCEPT = new X509CertificateFilterLiteral(true); 

	public static final IX509CertificateFilter REJECT = new X509CertificateFilterLiteral(false); 
	
	private boolean accept;

	protected X509CertificateFilterLiteral(boolean accept){
		this(null);
		this.accept = accept;
	}
	
	protected X509CertificateFilterLiteral(IFactory factory) {
		super(factory);
	}

	/*
	 * @see
	 * de.obvara.security.certificate.filter.IX509CertificateFilter#accept
	 * (de.obvara.security.certificate.IX509Certificate)
	 */
	public boolean accept(IX509Certificate certificate) {
		return accept;
	}

	/*
	 * @see
	 * de.obvara.tools.dom4j.IElementConfigurable#configure(org.dom4j
	 * .Element)
	 */
	public void configure(Element element) throws ElementConfigurationException {
		// A missing attribute defaults to "true". Boolean.valueOf yields true only for "true" in
		// any letter case, so "yes" or "1" become false. An empty value leaves the current verdict
		// unchanged.
		String value = element.attributeValue("accept", "true");
		if (!StringTools.isEmpty(value)) {
			accept = Boolean.valueOf(value);
		}
	}

	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}
	
	/*
	 * @see
	 * de.obvara.tools.dom4j.IElementSerializable#serialize(org.dom4j
	 * .Element)
	 */
	public void serialize(Element element) throws ElementSerializationException {
		// A factory id is written when a factory exists; without one, the concrete class name is
		// recorded instead.
		if (getFactory() != null) {
			element.addAttribute("factory", getFactory().getId());
		} else {
			element.addAttribute("class", getClass().getName());
		}
		element.addAttribute("accept", String.valueOf(accept));
	}
	
}
