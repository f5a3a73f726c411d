/*
 * JAXB binding that holds a signature in one of three forms. Nothing here enforces that only one
 * is set: every non-null field is written, in the order Timestamp, Base64Signature, Other.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * dss:SignatureObject, a choice of Timestamp, Base64Signature or Other (the members used here).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "timestamp", "base64Signature", "other" })
@XmlRootElement(name = "SignatureObject")
public class SignatureObject {

	// Each of the three fields is null when its element is absent, so readers test them in turn.
	@XmlElement(name = "Timestamp")
	protected Timestamp timestamp;

	@XmlElement(name = "Base64Signature")
	protected Base64Signature base64Signature;

	// Its AnyType content is read laxly, so known elements come back as objects and others as DOM
	// elements.
	@XmlElement(name = "Other")
	protected AnyType other;

	public Base64Signature getBase64Signature() {
		return base64Signature;
	}

	public AnyType getOther() {
		return other;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setBase64Signature(Base64Signature value) {
		this.base64Signature = value;
	}

	public void setOther(AnyType value) {
		this.other = value;
	}

	public void setTimestamp(Timestamp value) {
		this.timestamp = value;
	}
}
