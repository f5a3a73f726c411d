/*
 * Carries the decoded fields of an attribute certificate as a JAXB bean. The element order in the
 * XML is fixed by propOrder, not by the order of the accessors below. Holder and issuer reuse
 * EntityType, and the validity period and extensions reuse shared report types. The attributes sit
 * in the nested Attributes wrapper, whose list is created on first access. A null field leaves its
 * element out of the XML.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * vr:AttributeCertificateContentType: the decoded content of an attribute certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeCertificateContentType", propOrder = { "version", "holder", "issuer", "signatureAlgorithm", "serialNumber", "attCertValidityPeriod", "attributes", "issuerUniqueID", "extensions" })
public class AttributeCertificateContentType {

	@XmlElement(name = "Version")
	protected BigInteger version;

	@XmlElement(name = "Holder")
	protected EntityType holder;

	@XmlElement(name = "Issuer")
	protected EntityType issuer;

	@XmlElement(name = "SignatureAlgorithm")
	protected String signatureAlgorithm;

	@XmlElement(name = "SerialNumber")
	protected BigInteger serialNumber;

	@XmlElement(name = "AttCertValidityPeriod")
	protected ValidityPeriodType attCertValidityPeriod;

	// This is a wrapper object rather than a bare list, so the XML gets an Attributes element
	// around its Attribute children. Null here writes no Attributes element at all, while a
	// wrapper with an empty list still writes an empty one.
	@XmlElement(name = "Attributes")
	protected AttributeCertificateContentType.Attributes attributes;

	// The setter stores this array by reference and the getter returns it by reference, so a
	// caller that changes the array afterwards changes what is marshalled; JAXB writes byte[] as
	// base64 text.
	@XmlElement(name = "IssuerUniqueID")
	protected byte[] issuerUniqueID;

	@XmlElement(name = "Extensions")
	protected ExtensionsType extensions;

	public ValidityPeriodType getAttCertValidityPeriod() {
		return attCertValidityPeriod;
	}

	public void setAttCertValidityPeriod(ValidityPeriodType value) {
		this.attCertValidityPeriod = value;
	}

	public AttributeCertificateContentType.Attributes getAttributes() {
		return attributes;
	}

	public void setAttributes(AttributeCertificateContentType.Attributes value) {
		this.attributes = value;
	}

	public ExtensionsType getExtensions() {
		return extensions;
	}

	public void setExtensions(ExtensionsType value) {
		this.extensions = value;
	}

	public EntityType getHolder() {
		return holder;
	}

	public void setHolder(EntityType value) {
		this.holder = value;
	}

	public EntityType getIssuer() {
		return issuer;
	}

	public byte[] getIssuerUniqueID() {
		return issuerUniqueID;
	}

	public void setIssuerUniqueID(byte[] value) {
		this.issuerUniqueID = value;
	}

	public void setIssuer(EntityType value) {
		this.issuer = value;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger value) {
		this.serialNumber = value;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String value) {
		this.signatureAlgorithm = value;
	}

	public BigInteger getVersion() {
		return version;
	}

	public void setVersion(BigInteger value) {
		this.version = value;
	}

	/**
	 * The attributes of the certificate.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "attribute" })
	public static class Attributes {

		// The field stays null until getAttribute is first called.
		@XmlElement(name = "Attribute")
		protected List<AttributeType> attribute;

		// There is no setter, so callers add to, remove from or clear the live list this returns.
		// The first call replaces null with an empty ArrayList, so the result is never null, and
		// JAXB fills the field directly on unmarshal.
		public List<AttributeType> getAttribute() {
			if (attribute == null) {
				attribute = new ArrayList<>();
			}
			return attribute;
		}
	}
}
