/*
 * Request wrapper for the freischalten operation. JAXB binds its two fields directly to the child
 * elements kartenNummer and telepasswort and writes them in that order.
 */
package de.renvetro.pks.freischaltung;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "freischalten", propOrder = { "kartenNummer", "telepasswort" })
public class Freischalten {

	// required = true makes the element mandatory in the schema, but the setters here accept null.
	@XmlElement(required = true)
	protected String kartenNummer;

	@XmlElement(required = true)
	protected String telepasswort;


	public String getKartenNummer() {
		return kartenNummer;
	}


	public void setKartenNummer(String kartenNummer) {
		this.kartenNummer = kartenNummer;
	}


	public String getTelepasswort() {
		return telepasswort;
	}


	public void setTelepasswort(String telepasswort) {
		this.telepasswort = telepasswort;
	}
}
