package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1BitString;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Validity;

import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * A class representing the AttributeCertificateInfo.
 */
public class AttributeCertificateInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AttributeCertificateInfo> {
		public Factory() {
			super(AttributeCertificateInfo.class);
		}

		public AttributeCertificateInfo createTyped(WrappedASN1Object object) {
			return (AttributeCertificateInfo) create(object);
		}
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Null when the encoding has no version element; getVersion then reports 0.
	 */
	private Version version;

	private AttributeCertificateSubject subject;

	private AttributeCertificateIssuer issuer;

	private AlgorithmIdentifier signature;

	private CertificateSerialNumber serialNumber;

	private Validity attrCertValidityPeriod;

	private Attributes attributes;

	private WrappedASN1BitString issuerUniqueId;

	private X509Extensions extensions;

	/**
	 * Create the info from the given sequence and read its fields.
	 * 
	 * @param s
	 */
	public AttributeCertificateInfo(WrappedASN1Sequence s) {
		super(s);
		read();
	}

	/**
	 * @return The attrCertValidityPeriod.
	 */
	public Validity getAttrCertValidityPeriod() {
		return attrCertValidityPeriod;
	}

	/**
	 * @return The attributes.
	 */
	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * Get the extensions section of the certificate
	 * 
	 * @return extension or null if not defined
	 */
	public X509Extensions getExtensions() {
		return extensions;
	}

	/**
	 * Identifies the entity that has signed and issued the attribute
	 * certificate
	 * 
	 * @return The issuer.
	 */
	public AttributeCertificateIssuer getIssuer() {
		return issuer;
	}

	/**
	 * Get the issuerUniqueId.
	 * 
	 * @return issuerUniqueId
	 */
	public WrappedASN1BitString getIssuerUniqueId() {
		return issuerUniqueId;
	}

	/**
	 * The serial number of the attribute certificate.
	 * 
	 * @return The serial number
	 */
	public CertificateSerialNumber getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return The signature.
	 */
	public AlgorithmIdentifier getSignature() {
		return signature;
	}

	/**
	 * Identifies the entity to which the attribute certificate belongs.
	 * 
	 * @return The subject.
	 */
	public AttributeCertificateSubject getSubject() {
		return subject;
	}

	/**
	 * Get the version.
	 * 
	 * @return version
	 */
	public Version getVersion() {
		// An absent version counts as 0, so callers always get a Version and never null.
		if (version == null) {
			return new Version(0);
		}
		return version;
	}

	/**
	 * Fields are read in a fixed order, and pos advances past each one that is present. Only
	 * version, issuerUniqueId and extensions may be absent.
	 */
	private void read() {
		int pos = 0;
		WrappedASN1Sequence seq = asn1Sequence();

		WrappedASN1Object obj = seq.get(pos);
		// A tagged first element is already the subject, not a version. pos therefore stays at 0
		// and the version falls back to 0.
		if (obj.isTagged()) {
			// make default
			version = null;
		} else {
			version = Version.FACTORY.createTyped(obj);
			pos++;
		}

		obj = seq.get(pos);

		// The version has to be known before the subject is read, because it picks the layout: 0
		// reads V1, any other value reads V2.
		if (getVersion().getIntValue() == 0) {
			subject = AttributeCertificateSubjectV1.FACTORY.createTyped(obj);
		} else {
			subject = AttributeCertificateSubjectV2.FACTORY.createTyped(obj);
		}
		pos++;

		obj = seq.get(pos);
		issuer = AttributeCertificateIssuer.FACTORY.createTyped(obj);
		pos++;

		obj = seq.get(pos);
		signature = AlgorithmIdentifier.FACTORY.createTyped(obj);
		pos++;

		obj = seq.get(pos);
		serialNumber = CertificateSerialNumber.FACTORY.createTyped(obj);
		pos++;

		obj = seq.get(pos);
		attrCertValidityPeriod = Validity.FACTORY.createTyped(obj);
		pos++;

		obj = seq.get(pos);
		attributes = Attributes.FACTORY.createTyped(obj);
		pos++;

		// Optional trailing fields are told apart by type. For example, with a version and six
		// required fields pos is 7; an eighth element that is a bit string becomes issuerUniqueId,
		// and anything else is treated as extensions.
		if (pos < seq.size()) {
			obj = seq.get(pos);
			if (obj.isBitString()) {
				issuerUniqueId = (WrappedASN1BitString) obj;
				pos++;
			} else {
				// default
				issuerUniqueId = null;
			}
		}

		if (pos < seq.size()) {
			// Extensions are DER-encoded again and parsed by Bouncy Castle, so they are not kept
			// as a wrapped object.
			extensions = X509Extensions.getInstance(seq.get(pos).derEncodeObject());
			pos++;
		}

	}
}
