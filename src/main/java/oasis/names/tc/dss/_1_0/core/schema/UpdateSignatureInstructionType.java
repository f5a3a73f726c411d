/*
 * JAXB binding of an instruction to update a signature, given only by its Type URI.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * dss:UpdateSignatureInstructionType (AddTimestamp and the like), its Type URI.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UpdateSignatureInstructionType")
public class UpdateSignatureInstructionType {

	/**
	 * The attribute is optional, so it may be null; its URI text is not checked.
	 */
	@XmlAttribute(name = "Type")
	@XmlSchemaType(name = "anyURI")
	protected String type;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}
}
