package de.obvara.evr.v1_2;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for ExtensionsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionsType", propOrder = { "extensionOrKeyUsageOrExtendedKeyUsage" })
public class ExtensionsType {

	// Known names become JAXBElement entries. Because the same list also takes lax any-elements,
	// other content arrives as its bound class or as a DOM Element. Callers must test each entry's
	// type, and document order is kept across all kinds.
	@XmlElementRefs({
	@XmlElementRef(name = "Extension", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "KeyUsage", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "ExtendedKeyUsage", namespace = "http://www.obvara.de/schema/evr/v1.2.1#", type = JAXBElement.class, required = false) })
	@XmlAnyElement(lax = true)
	protected List<Object> extensionOrKeyUsageOrExtendedKeyUsage;

	/**
	 * Gets the value of the extensionOrKeyUsageOrExtendedKeyUsage property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the extensionOrKeyUsageOrExtendedKeyUsage
	 * property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 *    getExtensionOrKeyUsageOrExtendedKeyUsage().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Object } {@link JAXBElement }
	 * 
	 * 
	 */
	public List<Object> getExtensionOrKeyUsageOrExtendedKeyUsage() {
		// Lazily created so the getter never returns null. An empty list writes no extension
		// elements.
		if (extensionOrKeyUsageOrExtendedKeyUsage == null) {
			extensionOrKeyUsageOrExtendedKeyUsage = new ArrayList<Object>();
		}
		return this.extensionOrKeyUsageOrExtendedKeyUsage;
	}

}
