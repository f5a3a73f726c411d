/*
 * Response wrapper for freischalten that carries the single string result in an element named
 * return.
 */
package de.renvetro.pks.freischaltung;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "freischaltenResponse", propOrder = { "_return" })
public class FreischaltenResponse {

	// The underscore avoids the Java keyword return, and nillable lets a null result travel as an
	// explicit nil element.
	@XmlElement(name = "return", required = true, nillable = true)
	protected String _return;


	public String getReturn() {
		return _return;
	}


	public void setReturn(String _return) {
		this._return = _return;
	}
}
