/*
 * Holds one entry of an OCSP response. It gives the certificate the entry is about, the status
 * verdict, thisUpdate and nextUpdate, and optional per-entry extensions. The certificate
 * identifier is the nested CertID class, which has an anonymous schema type, so it exists only
 * inside this element. OCSPContentType.Responses gathers these entries in a list.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * vr:SingleResponseType: one response of an OCSP response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SingleResponseType", propOrder = { "certID", "certStatus", "thisUpdate", "nextUpdate", "singleExtensions" })
public class SingleResponseType {

	@XmlElement(name = "CertID")
	protected SingleResponseType.CertID certID;

	// The status is stored as a VerificationResultType verdict and not as a raw good, revoked or
	// unknown code.
	@XmlElement(name = "CertStatus")
	protected VerificationResultType certStatus;

	@XmlElement(name = "ThisUpdate")
	protected XMLGregorianCalendar thisUpdate;

	// May be null when the response gave no next update. Code that compares it with thisUpdate
	// must handle that case.
	@XmlElement(name = "NextUpdate")
	protected XMLGregorianCalendar nextUpdate;

	// Per-entry extensions, separate from OCSPContentType's response-level ones.
	@XmlElement(name = "SingleExtensions")
	protected ExtensionsType singleExtensions;

	public SingleResponseType.CertID getCertID() {
		return certID;
	}

	public void setCertID(SingleResponseType.CertID value) {
		this.certID = value;
	}

	public VerificationResultType getCertStatus() {
		return certStatus;
	}

	public void setCertStatus(VerificationResultType value) {
		this.certStatus = value;
	}

	public XMLGregorianCalendar getNextUpdate() {
		return nextUpdate;
	}

	public void setNextUpdate(XMLGregorianCalendar value) {
		this.nextUpdate = value;
	}

	public ExtensionsType getSingleExtensions() {
		return singleExtensions;
	}

	public void setSingleExtensions(ExtensionsType value) {
		this.singleExtensions = value;
	}

	public XMLGregorianCalendar getThisUpdate() {
		return thisUpdate;
	}

	public void setThisUpdate(XMLGregorianCalendar value) {
		this.thisUpdate = value;
	}

	/**
	 * The certificate the response is about.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "hashAlgorithm", "issuerNameHash", "issuerKeyHash", "serialNumber" })
	public static class CertID {

		// The algorithm is kept as a plain string. Nothing here checks that it matches the hashes
		// below.
		@XmlElement(name = "HashAlgorithm")
		protected String hashAlgorithm;

		// Both hashes are raw bytes written as base64Binary. Their getters return the stored
		// arrays without copying them.
		@XmlElement(name = "IssuerNameHash")
		protected byte[] issuerNameHash;

		@XmlElement(name = "IssuerKeyHash")
		protected byte[] issuerKeyHash;

		// BigInteger holds serial numbers of any length, including those too long for a long.
		@XmlElement(name = "SerialNumber")
		protected BigInteger serialNumber;

		public String getHashAlgorithm() {
			return hashAlgorithm;
		}

		public void setHashAlgorithm(String value) {
			this.hashAlgorithm = value;
		}

		public byte[] getIssuerKeyHash() {
			return issuerKeyHash;
		}

		public void setIssuerKeyHash(byte[] value) {
			this.issuerKeyHash = value;
		}

		public byte[] getIssuerNameHash() {
			return issuerNameHash;
		}

		public void setIssuerNameHash(byte[] value) {
			this.issuerNameHash = value;
		}

		public BigInteger getSerialNumber() {
			return serialNumber;
		}

		public void setSerialNumber(BigInteger value) {
			this.serialNumber = value;
		}
	}
}
