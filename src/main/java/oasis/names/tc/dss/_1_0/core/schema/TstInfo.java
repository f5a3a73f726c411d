/*
 * JAXB binding of the fields inside a time-stamp token, written in the order serial number,
 * creation time, policy, error bound, ordered flag, TSA.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

/**
 * dss:TstInfo: the content of a time-stamp token (serial number, creation time, policy, accuracy,
 * ordering, TSA).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "serialNumber", "creationTime", "policy", "errorBound", "ordered", "tsa" })
@XmlRootElement(name = "TstInfo")
public class TstInfo {

	// A BigInteger, so serial numbers longer than 64 bits are held exactly.
	@XmlElement(name = "SerialNumber", required = true)
	protected BigInteger serialNumber;

	// Mapped to xs:dateTime; the calendar keeps the time zone given in the XML, or none if none
	// was given.
	@XmlElement(name = "CreationTime", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar creationTime;

	// Policy URI as plain text, null when absent.
	@XmlElement(name = "Policy")
	@XmlSchemaType(name = "anyURI")
	protected String policy;

	// The accuracy of the creation time as an XML duration, null when absent.
	@XmlElement(name = "ErrorBound")
	protected Duration errorBound;

	// Per JAXB, the default applies only to an empty Ordered element. A missing element leaves the
	// field null, so isOrdered then returns null rather than false.
	@XmlElement(name = "Ordered", defaultValue = "false")
	protected Boolean ordered;

	// The authority named by a SAML 1.0 name identifier, null when absent.
	@XmlElement(name = "TSA")
	protected NameIdentifierType tsa;

	public XMLGregorianCalendar getCreationTime() {
		return creationTime;
	}

	public Duration getErrorBound() {
		return errorBound;
	}

	public String getPolicy() {
		return policy;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public NameIdentifierType getTSA() {
		return tsa;
	}

	public Boolean isOrdered() {
		return ordered;
	}

	public void setCreationTime(XMLGregorianCalendar value) {
		this.creationTime = value;
	}

	public void setErrorBound(Duration value) {
		this.errorBound = value;
	}

	public void setOrdered(Boolean value) {
		this.ordered = value;
	}

	public void setPolicy(String value) {
		this.policy = value;
	}

	public void setSerialNumber(BigInteger value) {
		this.serialNumber = value;
	}

	public void setTSA(NameIdentifierType value) {
		this.tsa = value;
	}
}
