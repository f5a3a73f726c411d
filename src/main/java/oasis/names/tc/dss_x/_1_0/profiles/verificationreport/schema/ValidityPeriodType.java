/*
 * Holds a validity period as two XMLGregorianCalendar bounds, written NotBefore then NotAfter; the
 * accessors get and set them without checks.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * vr:ValidityPeriodType: not before and not after.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidityPeriodType", propOrder = { "notBefore", "notAfter" })
public class ValidityPeriodType {

	// A null bound is left out of the XML rather than written empty.
	@XmlElement(name = "NotBefore")
	protected XMLGregorianCalendar notBefore;

	@XmlElement(name = "NotAfter")
	protected XMLGregorianCalendar notAfter;

	public XMLGregorianCalendar getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(XMLGregorianCalendar value) {
		this.notAfter = value;
	}

	public XMLGregorianCalendar getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(XMLGregorianCalendar value) {
		this.notBefore = value;
	}
}
