/*
 * JAXB binding of a time-stamp given as an RFC 3161 time-stamp token.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * dss:Timestamp, here the RFC 3161 token choice (DER bytes, base64 on the wire).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "rfc3161TimeStampToken" })
@XmlRootElement(name = "Timestamp")
public class Timestamp {

	// The raw token bytes, written and read as base64 text; null when the element is absent.
	@XmlElement(name = "RFC3161TimeStampToken")
	protected byte[] rfc3161TimeStampToken;

	public byte[] getRFC3161TimeStampToken() {
		return rfc3161TimeStampToken;
	}

	public void setRFC3161TimeStampToken(byte[] value) {
		this.rfc3161TimeStampToken = value;
	}
}
