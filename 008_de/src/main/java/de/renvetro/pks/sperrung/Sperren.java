/*
 * Request wrapper for the sperren operation. JAXB maps its two fields straight to the elements
 * referenznummer and telepasswort, in that order.
 */
package de.renvetro.pks.sperrung;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sperren", propOrder = { "referenznummer", "telepasswort" })
public class Sperren {

	// required = true makes the element mandatory in the schema, but the setters themselves accept
	// null.
	@XmlElement(required = true)
	protected String referenznummer;

	@XmlElement(required = true)
	protected String telepasswort;


	public String getReferenznummer() {
		return referenznummer;
	}


	public void setReferenznummer(String referenznummer) {
		this.referenznummer = referenznummer;
	}


	public String getTelepasswort() {
		return telepasswort;
	}


	public void setTelepasswort(String telepasswort) {
		this.telepasswort = telepasswort;
	}
}
