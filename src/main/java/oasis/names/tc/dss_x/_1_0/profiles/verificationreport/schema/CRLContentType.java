/*
 * Holds a CRL's decoded fields as a JAXB bean, from version and issuer through the update times to
 * the revoked entries and CRL extensions, in the order propOrder sets. The revoked entries live in
 * the nested RevokedCertificates wrapper as one mixed list rather than a list of records. Because
 * of that, the grouping of each serial number with its date and extensions rests only on the order
 * of the entries.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * vr:CRLContentType: the decoded content of a CRL.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CRLContentType", propOrder = { "version", "signature", "issuer", "thisUpdate", "nextUpdate", "revokedCertificates", "crlExtensions" })
public class CRLContentType {

	@XmlElement(name = "Version")
	protected BigInteger version;

	@XmlElement(name = "Signature")
	protected VerificationResultType signature;

	// The issuer is a plain string here, unlike the EntityType used for attribute certificates, so
	// no structure of the name is kept.
	@XmlElement(name = "Issuer")
	protected String issuer;

	@XmlElement(name = "ThisUpdate")
	protected XMLGregorianCalendar thisUpdate;

	// Both update times are XMLGregorianCalendar, so a time zone or fraction that is absent in the
	// XML stays undefined rather than being filled in.
	@XmlElement(name = "NextUpdate")
	protected XMLGregorianCalendar nextUpdate;

	// Null leaves out the whole RevokedCertificates element, while a wrapper with an empty list
	// writes it empty.
	@XmlElement(name = "RevokedCertificates")
	protected CRLContentType.RevokedCertificates revokedCertificates;

	@XmlElement(name = "CrlExtensions")
	protected ExtensionsType crlExtensions;

	public ExtensionsType getCrlExtensions() {
		return crlExtensions;
	}

	public void setCrlExtensions(ExtensionsType value) {
		this.crlExtensions = value;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String value) {
		this.issuer = value;
	}

	public CRLContentType.RevokedCertificates getRevokedCertificates() {
		return revokedCertificates;
	}

	public void setRevokedCertificates(CRLContentType.RevokedCertificates value) {
		this.revokedCertificates = value;
	}

	public VerificationResultType getSignature() {
		return signature;
	}

	public void setSignature(VerificationResultType value) {
		this.signature = value;
	}

	public XMLGregorianCalendar getThisUpdate() {
		return thisUpdate;
	}

	public void setThisUpdate(XMLGregorianCalendar value) {
		this.thisUpdate = value;
	}

	public XMLGregorianCalendar getNextUpdate() {
		return nextUpdate;
	}

	public void setNextUpdate(XMLGregorianCalendar value) {
		this.nextUpdate = value;
	}

	public BigInteger getVersion() {
		return version;
	}

	public void setVersion(BigInteger value) {
		this.version = value;
	}

	/**
	 * The revoked certificates: serial number, revocation date and, if any, entry extensions of each, in one sequence.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "userCertificateAndRevocationDateAndCrlEntryExtensions" })
	public static class RevokedCertificates {

		// Each entry's Java class picks its element name on marshal: a BigInteger becomes
		// UserCertificate, an XMLGregorianCalendar becomes RevocationDate, and an ExtensionsType
		// becomes CrlEntryExtensions. On unmarshal, each element comes back as its mapped class,
		// so entries must be one of these three classes. For example, two revoked certificates
		// might give serial, date, serial, date, extensions, where the extensions belong to the
		// second serial only by position.
		@XmlElements({ @XmlElement(name = "UserCertificate", type = BigInteger.class),
				@XmlElement(name = "RevocationDate", type = XMLGregorianCalendar.class),
				@XmlElement(name = "CrlEntryExtensions", type = ExtensionsType.class) })
		protected List<Object> userCertificateAndRevocationDateAndCrlEntryExtensions;

		// Returns the live mixed list, created empty on first call. Callers append each revoked
		// certificate's entries in order and test each entry with instanceof when reading.
		public List<Object> getUserCertificateAndRevocationDateAndCrlEntryExtensions() {
			if (userCertificateAndRevocationDateAndCrlEntryExtensions == null) {
				userCertificateAndRevocationDateAndCrlEntryExtensions = new ArrayList<>();
			}
			return userCertificateAndRevocationDateAndCrlEntryExtensions;
		}
	}
}
