/*
 * Binds a single HashValue element holding raw digest bytes.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * vr:HashValueType: one hash value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HashValueType", propOrder = { "hashValue" })
public class HashValueType {

	// JAXB maps byte[] to base64Binary text. The getter and setter pass the array reference
	// through with no copy, so later changes to the array show up in the bean.
	@XmlElement(name = "HashValue")
	protected byte[] hashValue;

	public byte[] getHashValue() {
		return hashValue;
	}

	public void setHashValue(byte[] value) {
		this.hashValue = value;
	}
}
