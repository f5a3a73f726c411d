package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.etsi.uri._019102.v1_2.AttributeBaseType;

/**
 * evr:SAOtherAttributeType: a signed attribute the ETSI report has no type for, as DER encoded values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SAOtherAttributeType", propOrder = { "value" })
public class SAOtherAttributeType extends AttributeBaseType {

	@XmlElement(name = "Value")
	protected List<byte[]> value;

	public List<byte[]> getValue() {
		if (value == null) {
			value = new ArrayList<>();
		}
		return value;
	}
}
