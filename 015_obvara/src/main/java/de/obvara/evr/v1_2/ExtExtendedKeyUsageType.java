/*
 * Binds the ExtExtendedKeyUsageType complex type to Java for JAXB, adding to what
 * ExtensionBaseType inherits a single ordered list of extended-key-usage entries. Unmarshalling
 * puts each matching child element into that list as a JAXBElement, and marshalling writes the
 * entries back out in list order. The list's getter is the only way in, so reading and building a
 * report both go through it, and changes to the returned list are what gets serialized.
 */
package de.obvara.evr.v1_2;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for ExtExtendedKeyUsageType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtExtendedKeyUsageType", propOrder = { "serverAuthOrClientAuthOrCodeSigning" })
public class ExtExtendedKeyUsageType extends ExtensionBaseType {

	// Each of the 24 allowed child elements, from ServerAuth through Other, is registered as an
	// element reference in the same namespace, so the element name carried by each JAXBElement is
	// what tells the usages apart, not the Java type of its value. Because every reference has
	// required set to false, an instance with no usages at all binds without error. Document order
	// is kept in the list, so a report that lists OCSPSigning before ServerAuth reads back with
	// those two entries at indexes 0 and 1.
	@XmlElementRefs({ @XmlElementRef(name = "ServerAuth", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "ClientAuth", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "CodeSigning", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "EmailProtection", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "IpsecEndSystem", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "IpsecTunnel", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "IpsecUser", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "TimeStamping", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "OCSPSigning", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "Dvcs", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "SbgpCertAAServerAuth", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "Scvp_responder", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "EapOverPPP", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "EapOverLAN", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "ScvpServer", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "ScvpClient", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "IpsecIKE", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "CapwapAC", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "CapwapWTP", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "Smartcardlogon", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "MacAddress", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "MsSGC", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "NsSGC", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false), @XmlElementRef(name = "Other", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false) })
	protected List<JAXBElement<?>> serverAuthOrClientAuthOrCodeSigning;

	/**
	 * Gets the value of the serverAuthOrClientAuthOrCodeSigning property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the serverAuthOrClientAuthOrCodeSigning
	 * property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getServerAuthOrClientAuthOrCodeSigning().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link JAXBElement }
	 * 
	 * 
	 */
	public List<JAXBElement<?>> getServerAuthOrClientAuthOrCodeSigning() {
		// The field stays null until unmarshalling fills it or this getter first runs, so code
		// inside the class must not read the field directly and assume it is non-null.
		if (serverAuthOrClientAuthOrCodeSigning == null) {
			// ArrayList keeps insertion order, which becomes the element order on marshalling, so
			// callers adding entries control the sequence in the output.
			serverAuthOrClientAuthOrCodeSigning = new ArrayList<JAXBElement<?>>();
		}
		// Every later call finds the field non-null and hands back this same instance, so earlier
		// additions are never discarded and a reference taken once stays valid for the object's
		// lifetime.
		return this.serverAuthOrClientAuthOrCodeSigning;
	}

}
