/*
 * JAXB binding of one signature object whose only child is a dss:Base64Signature in the OASIS DSS
 * core namespace. @XmlSeeAlso puts the ExtendedSignatureObjectType subclass into the JAXB context,
 * so instances of it can be marshalled where this type is declared.
 */
package ch.dorvovex.ais._1_0.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import oasis.names.tc.dss._1_0.core.schema.Base64Signature;

/**
 * sc:SignatureObjectType: one signature, as a dss:Base64Signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureObjectType", propOrder = { "base64Signature" })
@XmlSeeAlso({ ExtendedSignatureObjectType.class })
public class SignatureObjectType {

	@XmlElement(name = "Base64Signature", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
	protected Base64Signature base64Signature;

	public Base64Signature getBase64Signature() {
		return base64Signature;
	}

	public void setBase64Signature(Base64Signature value) {
		this.base64Signature = value;
	}
}
