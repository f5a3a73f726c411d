/*
 * JAXB binding of the outcome of a DSS call: a required major result URI, an optional minor URI
 * refining it, and an optional message with a language, written in that order.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * dss:Result: the result major and minor URIs and an optional message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "resultMajor", "resultMinor", "resultMessage" })
@XmlRootElement(name = "Result")
public class Result {

	// Kept as a plain string, so callers compare URIs by exact text.
	@XmlElement(name = "ResultMajor", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String resultMajor;

	// Null when the service gives no detail beyond the major result.
	@XmlElement(name = "ResultMinor")
	@XmlSchemaType(name = "anyURI")
	protected String resultMinor;

	// Carries both the text and its xml:lang, read through InternationalStringType.
	@XmlElement(name = "ResultMessage")
	protected InternationalStringType resultMessage;

	public String getResultMajor() {
		return resultMajor;
	}

	public InternationalStringType getResultMessage() {
		return resultMessage;
	}

	public String getResultMinor() {
		return resultMinor;
	}

	public void setResultMajor(String value) {
		this.resultMajor = value;
	}

	public void setResultMessage(InternationalStringType value) {
		this.resultMessage = value;
	}

	public void setResultMinor(String value) {
		this.resultMinor = value;
	}
}
