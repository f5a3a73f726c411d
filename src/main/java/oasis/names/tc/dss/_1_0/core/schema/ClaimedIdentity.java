/*
 * JAXB binding of a claimed identity: a Name element holding a SAML 1.0 name identifier, followed
 * by an optional SupportingInfo element of arbitrary content.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

/**
 * dss:ClaimedIdentity: a SAML 1.0 name identifier and optional supporting info.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "supportingInfo" })
@XmlRootElement(name = "ClaimedIdentity")
public class ClaimedIdentity {

	// Marked required for the schema, yet the field is only as set by the caller or the
	// unmarshaller.
	@XmlElement(name = "Name", required = true)
	protected NameIdentifierType name;

	// Null when SupportingInfo is absent; a new AnyType must be set before its content list can be
	// filled.
	@XmlElement(name = "SupportingInfo")
	protected AnyType supportingInfo;

	public NameIdentifierType getName() {
		return name;
	}

	public AnyType getSupportingInfo() {
		return supportingInfo;
	}

	public void setName(NameIdentifierType value) {
		this.name = value;
	}

	public void setSupportingInfo(AnyType value) {
		this.supportingInfo = value;
	}
}
