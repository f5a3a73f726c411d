/*
 * JAXB binding of an element whose text content is the signature bytes and whose Type attribute
 * holds a URI.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * dss:Base64Signature: the signature bytes (base64 on the wire) and its Type URI.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
@XmlRootElement(name = "Base64Signature")
public class Base64Signature {

	// As the XmlValue of a byte array, the element text is read and written as base64 by JAXB.
	@XmlValue
	protected byte[] value;

	// Type is not marked required, so it may be null after unmarshalling.
	@XmlAttribute(name = "Type")
	@XmlSchemaType(name = "anyURI")
	protected String type;

	public String getType() {
		return type;
	}

	public byte[] getValue() {
		return value;
	}

	public void setType(String value) {
		this.type = value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
