/*
 * Adapts a parsed attribute certificate to the certificate interface used across the package. The
 * constructor reads the validity dates, issuer, subject and encoded signature algorithm parameters
 * once, so a malformed structure fails there as a CertificateException. The other getters read the
 * wrapped AttributeCertificate again on each call. Extension queries go through the extensions of
 * the certificate info, and attributes become IX509Attribute objects through X509AttributeFactory.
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

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

public class X509V1AttributeCertificate extends CommonX509AttributeCertificate {

	/**
	 * Source for every getter whose value the constructor does not cache.
	 */
	private AttributeCertificate cert;

	private Date notBefore;

	private Date notAfter;

	private IX509CertificateReference issuer;

	private IX509CertificateReference subject;

	/**
	 * Encoded signature algorithm parameters, captured once during construction.
	 */
	private byte[] sigAlgParams;

	/*
	 * constructor
	 */
	public X509V1AttributeCertificate(AttributeCertificate cert)
			throws CertificateException {
		super();
		this.cert = cert;
		// An IOException from any of these reads is rethrown as a CertificateException that keeps
		// it as the cause.
		try {
			notAfter = cert.getAttributeCertificateInfo().getAttrCertValidityPeriod()
					.getNotAfterTime().getTime();
			notBefore = cert.getAttributeCertificateInfo().getAttrCertValidityPeriod()
					.getNotBeforeTime().getTime();
			issuer = new X509AttributeCertificateIssuer(cert
					.getAttributeCertificateInfo().getIssuer());
			sigAlgParams = cert.getSignatureAlgorithm().getParametersEncoded();
			subject = new X509AttributeCertificateSubject(cert
					.getAttributeCertificateInfo().getSubject());
		} catch (IOException e) {
			throw new CertificateException("invalid data structure in certificate!",
					e);
		}
	}

	@Override
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		try {
			// Encodes only the info part, without the signature algorithm or the signature value.
			return cert.getAttributeCertificateInfo().getDEREncoded();
		} catch (IOException ex) {
			throw new CertificateEncodingException(ex);
		}
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return getExtensionOIDs(true);
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		try {
			return cert.getDEREncoded();
		} catch (IOException ex) {
			throw new CertificateEncodingException(ex);
		}
	}

	/**
	 * Splits extension OIDs by their critical flag. It returns null when the certificate has no
	 * extensions at all, but an empty set when extensions exist and none match.
	 */
	private Set getExtensionOIDs(boolean wantCritical) {
		X509Extensions extensions = cert.getAttributeCertificateInfo().getExtensions();
		if (extensions != null) {
			Set set = new HashSet();
			Enumeration e = extensions.oids();
			while (e.hasMoreElements()) {
				ASN1ObjectIdentifier oid = ((ASN1ObjectIdentifier) e.nextElement());
				X509Extension ext = extensions.getExtension(oid);
				boolean isCritical = ext.isCritical();
				if (wantCritical == isCritical) {
					set.add(oid.getId());
				}
			}
			return set;
		}
		return null;
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		X509Extensions extensions = cert.getAttributeCertificateInfo().getExtensions();
		if (extensions != null) {
			X509Extension ext = extensions
					.getExtension(new ASN1ObjectIdentifier(oid));
			if (ext != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Writes the extension's octet string in DER, so the returned bytes include the
				// OCTET STRING tag and length around the raw value.
				ASN1OutputStream dos = ASN1OutputStream.create(baos, ASN1Encoding.DER);
				try {
					dos.writeObject(ext.getValue());
					return baos.toByteArray();
				} catch (Exception e) {
					// Any encoding failure surfaces as an unchecked exception that carries only
					// the failure's text.
					throw new RuntimeException("error encoding " + e.toString());
				}
			}
		}
		return null;
	}

	@Override
	public IX509CertificateReference getIssuer() {
		return issuer;
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		// CertificateTools turns the issuer unique ID bit string into a boolean array.
		return CertificateTools
				.parseUniqueId(cert.getAttributeCertificateInfo().getIssuerUniqueId());
	}

	/**
	 * The principal comes from the issuer reference's subject principal.
	 */
	@Override
	public X500Principal getIssuerX500Principal() {
		// TODO what of alternatives
		return getIssuer().getSubjectX500Principal();
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return getExtensionOIDs(false);
	}

	@Override
	public Date getNotAfter() {
		return notAfter;
	}

	@Override
	public Date getNotBefore() {
		return notBefore;
	}

	@Override
	public BigInteger getSerialNumber() {
		return cert.getAttributeCertificateInfo().getSerialNumber().getValue();
	}

	@Override
	public String getSigAlgOID() {
		return cert.getSignatureAlgorithm().getAlgorithm();
	}

	@Override
	public byte[] getSigAlgParams() {
		return sigAlgParams;
	}

	@Override
	public byte[] getSignature() {
		return cert.getSignatureValue();
	}

	@Override
	public IX509CertificateReference getSubject() {
		return subject;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		// TODO what of alternatives
		return getSubject().getSubjectX500Principal();
	}

	@Override
	public int getVersion() {
		// The encoded version is zero-based, so an encoded 1 is reported as version 2.
		return cert.getAttributeCertificateInfo().getVersion().getIntValue() + 1;
	}

	@Override
	public IX509Attribute getX509Attribute(String oid) {
		// Looks the attribute up by its OID string, and returns null when the certificate carries
		// no such attribute.
		Attribute attribute = cert.getAttributeCertificateInfo().getAttributes()
				.get(oid);
		if (attribute == null) {
			return null;
		}
		return X509AttributeFactory.get().create(attribute);
	}

	@Override
	public IX509Attribute[] getX509Attributes() {
		// Wraps each attribute in turn, keeping the certificate's order.
		Attribute[] attribute = cert.getAttributeCertificateInfo().getAttributes()
				.getAll();
		IX509Attribute[] result = new IX509Attribute[attribute.length];
		for (int i = 0; i < attribute.length; i++) {
			result[i] = X509AttributeFactory.get().create(attribute[i]);
		}
		return result;
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		// Every critical extension counts as unsupported, so any critical extension makes this
		// true; no extensions (null) or an empty set gives false.
		Set set = getCriticalExtensionOIDs();
		return set != null && !set.isEmpty();
	}

}
