/*
 * Binds a SAML 1.0 name identifier: the name is the element's text, and the qualifier and format
 * are attributes; the accessors get and set the three fields without checks.
 */
package oasis.names.tc.saml._1_0.assertion;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * saml:NameIdentifierType: a name with its optional qualifier and format URI.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameIdentifierType", propOrder = { "value" })
public class NameIdentifierType {

	// XmlValue makes this the element's text content, so it is the only entry in propOrder.
	@XmlValue
	protected String value;

	@XmlAttribute(name = "NameQualifier")
	protected String nameQualifier;

	// Declared anyURI in the schema but held as a plain string, with no parsing.
	@XmlAttribute(name = "Format")
	@XmlSchemaType(name = "anyURI")
	protected String format;

	public String getFormat() {
		return format;
	}

	public String getNameQualifier() {
		return nameQualifier;
	}

	public String getValue() {
		return value;
	}

	public void setFormat(String value) {
		this.format = value;
	}

	public void setNameQualifier(String value) {
		this.nameQualifier = value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
