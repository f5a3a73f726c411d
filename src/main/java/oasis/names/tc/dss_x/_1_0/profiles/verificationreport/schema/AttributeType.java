/*
 * Pairs one attribute's type, held as a VerificationResultType, with any number of values of the
 * open AnyType, as a JAXB bean written type first.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import oasis.names.tc.dss._1_0.core.schema.AnyType;

/**
 * vr:AttributeType: an attribute's type (in ResultMajor) and its values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeType", propOrder = { "type", "value" })
public class AttributeType {

	@XmlElement(name = "Type")
	protected VerificationResultType type;

	@XmlElement(name = "Value")
	protected List<AnyType> value;

	public VerificationResultType getType() {
		return type;
	}

	public void setType(VerificationResultType value) {
		this.type = value;
	}

	// Returns the live value list, which is created empty on first call and so is never null. With
	// no setter, values are added through this list, and each entry becomes one Value element in
	// list order.
	public List<AnyType> getValue() {
		if (value == null) {
			value = new ArrayList<>();
		}
		return value;
	}
}
