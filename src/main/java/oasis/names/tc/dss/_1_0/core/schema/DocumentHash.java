/*
 * JAXB binding of a document given only by its hash. A DigestMethod element and a DigestValue
 * element, both in the XML-DSig namespace, come in that order, and an ID attribute makes the
 * element addressable from elsewhere in the same XML document.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3._2000._09.xmldsig.DigestMethodType;

/**
 * dss:DocumentHash: the ID of the document, the digest method (XML-DSig URI) and the digest value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "digestMethod", "digestValue" })
@XmlRootElement(name = "DocumentHash")
public class DocumentHash {

	// The namespace is given explicitly because the package default is the DSS core namespace, and
	// these elements belong to XML-DSig.
	@XmlElement(name = "DigestMethod", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
	protected DigestMethodType digestMethod;

	// Raw digest bytes; JAXB writes and reads them as base64 text.
	@XmlElement(name = "DigestValue", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
	protected byte[] digestValue;

	// The adapter trims the ID and collapses inner whitespace while unmarshalling, and XmlID lets
	// XmlIDREF fields in the same document point to this element, so each ID should occur only
	// once.
	@XmlAttribute(name = "ID")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;

	public DigestMethodType getDigestMethod() {
		return digestMethod;
	}

	public byte[] getDigestValue() {
		return digestValue;
	}

	public String getID() {
		return id;
	}

	public void setDigestMethod(DigestMethodType value) {
		this.digestMethod = value;
	}

	public void setDigestValue(byte[] value) {
		this.digestValue = value;
	}

	public void setID(String value) {
		this.id = value;
	}
}
