/*
 * JAXB binding of the point in time a verification refers to.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * dss:VerificationTimeInfoType: the time a verification refers to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificationTimeInfoType", propOrder = { "verificationTime" })
public class VerificationTimeInfoType {

	// Mapped to xs:dateTime; the calendar keeps the time zone given in the XML, or none if none
	// was given.
	@XmlElement(name = "VerificationTime", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar verificationTime;

	public XMLGregorianCalendar getVerificationTime() {
		return verificationTime;
	}

	public void setVerificationTime(XMLGregorianCalendar value) {
		this.verificationTime = value;
	}
}
