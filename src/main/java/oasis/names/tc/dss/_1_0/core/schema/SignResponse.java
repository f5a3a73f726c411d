/*
 * JAXB binding of the answer to a sign request. JAXB writes the inherited Result and
 * OptionalOutputs first, then the SignatureObject.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * dss:SignResponse: the response base plus the signature object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "signatureObject" })
@XmlRootElement(name = "SignResponse")
public class SignResponse extends ResponseBaseType {

	// Null when the response carries no signature object.
	@XmlElement(name = "SignatureObject")
	protected SignatureObject signatureObject;

	public SignatureObject getSignatureObject() {
		return signatureObject;
	}

	public void setSignatureObject(SignatureObject value) {
		this.signatureObject = value;
	}
}
