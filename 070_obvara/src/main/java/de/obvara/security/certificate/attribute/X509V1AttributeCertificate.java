/*
 * Wraps a parsed attribute certificate and answers the standard certificate queries from its ASN.1
 * structures. The constructor reads the validity dates, issuer, subject and signature algorithm
 * parameters once and keeps them in fields; every other getter reads the wrapped certificate on
 * each call. A malformed structure found while building the object raises a CertificateException,
 * so an instance that exists has all those fields filled. Extension and attribute lookups go
 * through the certificate info's extension table and attribute collection.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509CertificateReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

public class X509V1AttributeCertificate extends CommonX509AttributeCertificate {

	/**
	 * The parsed certificate behind every getter that isn't served from a cached field; it is set
	 * once in the constructor.
	 */
	private AttributeCertificate cert;

	private Date notBefore;

	private Date notAfter;

	private IX509CertificateReference issuer;

	private IX509CertificateReference subject;

	/**
	 * Encoded parameters of the signature algorithm, computed in the constructor so that a parsing
	 * failure shows up there rather than in getSigAlgParams.
	 */
	private byte[] sigAlgParams;

	public X509V1AttributeCertificate(AttributeCertificate cert)
			throws CertificateException {
		super();
		this.cert = cert;
		// The IOException that any of these reads may throw is caught in one place and becomes a
		// CertificateException with the cause attached.
		try {
			notAfter = cert.getAttributeCertificateInfo()
					.getAttrCertValidityPeriod().getNotAfterTime().getTime();
			notBefore = cert.getAttributeCertificateInfo()
					.getAttrCertValidityPeriod().getNotBeforeTime().getTime();

			issuer = new X509AttributeCertificateIssuer(cert
					.getAttributeCertificateInfo().getIssuer());
			sigAlgParams = cert.getSignatureAlgorithm()
					.getParametersEncoded();

			subject = new X509AttributeCertificateSubject(cert
					.getAttributeCertificateInfo().getSubject());
		} catch (IOException e) {
			throw new CertificateException(
					"invalid data structure in certificate!", e);
		}
	}

	/**
	 * Returns the DER encoding of the signed certificate info alone, without the signature
	 * algorithm and signature value, and reports an IOException as CertificateEncodingException.
	 */
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		try {
			return cert.getAttributeCertificateInfo().derEncoded();
		} catch (IOException e) {
			throw new CertificateEncodingException(e);
		}
	}

	public Set getCriticalExtensionOIDs() {
		return getExtensionOIDs(true);
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		try {
			return cert.derEncoded();
		} catch (IOException e) {
			throw new CertificateEncodingException(e);
		}
	}

	/**
	 * Walks all extension OIDs and keeps those whose critical flag equals the argument, as dotted
	 * strings; a certificate without an extension table gives null, not an empty set.
	 */
	private Set getExtensionOIDs(boolean critical) {
		X509Extensions exts = cert.getAttributeCertificateInfo()
				.getExtensions();
		if (exts != null) {
			Set extSet = new HashSet();

			for (Enumeration e = exts.oids(); e.hasMoreElements();) {
				DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
				X509Extension ext = (X509Extension) exts.getExtension(oid);

				if (ext.isCritical() == critical) {
					extSet.add(oid.getId());
				}
			}

			return extSet;
		}
		return null;
	}

	/**
	 * Looks up the extension by its dotted OID string and returns its value DER-encoded again, so
	 * the octet string tag and length are included; null if there is no extension table or no such
	 * extension.
	 */
	public byte[] getExtensionValue(String oid) {
		X509Extensions exts = cert.getAttributeCertificateInfo()
				.getExtensions();
		if (exts != null) {
			X509Extension extension = exts
					.getExtension(new DERObjectIdentifier(oid));
			if (extension != null) {
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				DEROutputStream dOut = new DEROutputStream(bOut);
				try {
					dOut.writeObject(extension.getValue());
					return bOut.toByteArray();
				} catch (Exception e) {
					throw new RuntimeException("error encoding " + e.toString());
				}
			}
		}
		return null;
	}

	public IX509CertificateReference getIssuer() {
		return issuer;
	}

	public boolean[] getIssuerUniqueID() {
		return CertificateTools.parseUniqueId(cert
				.getAttributeCertificateInfo().getIssuerUniqueId());
	}

	/**
	 * Delegates to the issuer reference, so the issuer name is the subject principal of that
	 * reference.
	 */
	public X500Principal getIssuerX500Principal() {
		return getIssuer().getSubjectX500Principal();
	}

	public Set getNonCriticalExtensionOIDs() {
		return getExtensionOIDs(false);
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public BigInteger getSerialNumber() {
		return cert.getAttributeCertificateInfo().getSerialNumber().getValue();
	}

	public String getSigAlgOID() {
		return cert.getSignatureAlgorithm().getAlgorithm();
	}

	public byte[] getSigAlgParams() {
		return sigAlgParams;
	}

	public byte[] getSignature() {
		return cert.getSignatureValue();
	}

	public IX509CertificateReference getSubject() {
		return subject;
	}

	public X500Principal getSubjectX500Principal() {
		return getSubject().getSubjectX500Principal();
	}

	/**
	 * The stored version field counts from zero, so a stored 1 is reported as version 2.
	 */
	public int getVersion() {
		return cert.getAttributeCertificateInfo().getVersion().getIntValue() + 1;
	}

	/**
	 * Null when the attribute collection has no attribute for the OID; otherwise the factory turns
	 * the raw attribute into an IX509Attribute.
	 */
	public IX509Attribute getX509Attribute(String oid) {
		Attribute attribute = cert.getAttributeCertificateInfo()
				.getAttributes().get(oid);
		if (attribute == null) {
			return null;
		}
		return X509AttributeFactory.get().create(attribute);
	}

	/**
	 * The result has one element per raw attribute, in the order returned by getAll, each
	 * converted by the factory.
	 */
	public IX509Attribute[] getX509Attributes() {
		Attribute[] attributes = cert.getAttributeCertificateInfo()
				.getAttributes().getAll();
		IX509Attribute[] ends = new IX509Attribute[attributes.length];
		for (int i = 0; i < attributes.length; i++) {
			ends[i] = X509AttributeFactory.get().create(attributes[i]);
		}
		return ends;
	}

	/**
	 * No critical extension is treated as supported here, so any critical extension at all makes
	 * this true; a certificate without extensions gives false through the null check.
	 */
	public boolean hasUnsupportedCriticalExtension() {
		Set extensions = getCriticalExtensionOIDs();

		return extensions != null && !extensions.isEmpty();
	}

}
