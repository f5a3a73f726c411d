/*
 * Holds the three values that pick out one attribute certificate as a JAXB bean: a holder and an
 * issuer as EntityType values, and a serial number. With field access, JAXB reads and writes the
 * fields directly in propOrder order, so the getters and setters below only pass references
 * through.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * vr:AttrCertIDType: identifies an attribute certificate by holder, issuer and serial number.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttrCertIDType", propOrder = { "holder", "issuer", "serialNumber" })
public class AttrCertIDType {

	@XmlElement(name = "Holder")
	protected EntityType holder;

	@XmlElement(name = "Issuer")
	protected EntityType issuer;

	// BigInteger holds serial numbers of any length without overflow, and a null value leaves the
	// SerialNumber element out.
	@XmlElement(name = "SerialNumber")
	protected BigInteger serialNumber;

	public EntityType getHolder() {
		return holder;
	}

	public void setHolder(EntityType value) {
		this.holder = value;
	}

	public EntityType getIssuer() {
		return issuer;
	}

	public void setIssuer(EntityType value) {
		this.issuer = value;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger value) {
		this.serialNumber = value;
	}
}
