/*
 * Names an entity either as a string or by the issuer and serial number of a base certificate, as
 * a JAXB bean written name first. The two fields are independent and nullable, and this class does
 * not force exactly one of them to be set.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.w3._2000._09.xmldsig.X509IssuerSerialType;

/**
 * vr:EntityType: an entity by name or by the issuer and serial number of its certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EntityType", propOrder = { "name", "baseCertificateID" })
public class EntityType {

	@XmlElement(name = "Name")
	protected String name;

	// This is the same X509IssuerSerialType that identifies certificates elsewhere in this
	// package.
	@XmlElement(name = "BaseCertificateID")
	protected X509IssuerSerialType baseCertificateID;

	public X509IssuerSerialType getBaseCertificateID() {
		return baseCertificateID;
	}

	public void setBaseCertificateID(X509IssuerSerialType value) {
		this.baseCertificateID = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}
}
