/*
 * Holds one SperrungErgebnis XML root element as a mutable bean. JAXB reads and writes the four
 * fields directly and emits them as child elements in the order code, message, ocspUrl,
 * certificateId.
 */
package de.renvetro.pks;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "code", "message", "ocspUrl", "certificateId" })
@XmlRootElement(name = "SperrungErgebnis")
public class SperrungErgebnis {

	// Primitive int, so an unset or absent code reads back as 0 rather than null.
	protected int code;
	protected String message;
	protected String ocspUrl;

	protected String certificateId;


	public int getCode() {
		return code;
	}


	public void setCode(int value) {
		this.code = value;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String value) {
		this.message = value;
	}


	public String getOcspUrl() {
		return ocspUrl;
	}


	public void setOcspUrl(String value) {
		this.ocspUrl = value;
	}


	public String getCertificateId() {
		return certificateId;
	}


	public void setCertificateId(String value) {
		this.certificateId = value;
	}
}
