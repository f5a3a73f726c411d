/*
 * Response wrapper for sperren that holds the single string result.
 */
package de.renvetro.pks.sperrung;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sperrenResponse", propOrder = { "_return" })
public class SperrenResponse {

	// Mapped to the element return, a Java keyword, hence the underscore; nillable allows a null
	// result to be sent as an explicit nil element.
	@XmlElement(name = "return", required = true, nillable = true)
	protected String _return;


	public String getReturn() {
		return _return;
	}


	public void setReturn(String _return) {
		this._return = _return;
	}
}
