/*
 * JAXB binding of a text and the language it is written in.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * dss:InternationalStringType, a text with its xml:lang.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InternationalStringType", propOrder = { "value" })
public class InternationalStringType {

	// The element text itself, with no child elements.
	@XmlValue
	protected String value;

	// Declared in the XML namespace, so it is written and read as xml:lang, for example
	// xml:lang="en".
	@XmlAttribute(name = "lang", namespace = "http://www.w3.org/XML/1998/namespace", required = true)
	protected String lang;

	public String getLang() {
		return lang;
	}

	public String getValue() {
		return value;
	}

	public void setLang(String value) {
		this.lang = value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
