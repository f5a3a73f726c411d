/*
 * Adapts a JCA X509Certificate to the program's public key certificate interface. Most getters
 * delegate to the wrapped object. The logic of its own covers three things: the key size by key
 * type, a usage object built from the key usage bits and the qualified-certificate check, and
 * attribute wrappers parsed from the subject directory attributes extension. An alias can be
 * attached with a setter and is kept apart from the certificate data.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.QCTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;

/**
 * An X.509 public key certificate backed by a JCA {@link X509Certificate}.
 */
public class X509V3PublicKeyCertificate extends CommonX509Certificate implements IX509PublicKeyCertificate {

	/**
	 * toJavaCertificate returns this same object, not a copy.
	 */
	private final X509Certificate certificate;

	public X509V3PublicKeyCertificate(X509Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	@Override
	public int getBasicConstraints() {
		return certificate.getBasicConstraints();
	}

	/**
	 * From the key usage bits; a certificate without them is UNKNOWN. A qualified certificate
	 * (an IOException reading it counts as not qualified) gets the qualifier QUALIFIER_QC.
	 */
	@Override
	public CertificateUsage getCertificateUsage() {
		boolean[] keyUsage = getKeyUsage();
		// An array with fewer than nine entries is treated as having no key usage, so
		// CertificateUsage only ever receives arrays of at least nine flags.
		if (keyUsage == null || keyUsage.length < 9) {
			return CertificateUsage.UNKNOWN;
		}
		String[] qualifiers = null;
		try {
			if (QCTools.isQualificationPostulated(this)) {
				qualifiers = new String[] { CertificateUsage.QUALIFIER_QC };
			}
		} catch (IOException e) {
			// not qualified
		}
		// qualifiers stays null when the certificate is not qualified, or when checking for
		// qualification failed.
		return new CertificateUsage(keyUsage, qualifiers);
	}

	@Override
	public List<String> getExtendedKeyUsage() throws CertificateParsingException {
		return certificate.getExtendedKeyUsage();
	}

	@Override
	public Collection<List<?>> getIssuerAlternativeNames() throws CertificateParsingException {
		return certificate.getIssuerAlternativeNames();
	}

	@Override
	public boolean[] getKeyUsage() {
		return certificate.getKeyUsage();
	}

	@Override
	public String getSigAlgName() {
		return certificate.getSigAlgName();
	}

	@Override
	public Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException {
		return certificate.getSubjectAlternativeNames();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return certificate.getSubjectUniqueID();
	}

	@Override
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		return certificate.getTBSCertificate();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return certificate.getCriticalExtensionOIDs();
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return certificate.getEncoded();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return certificate.getExtensionValue(oid);
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return certificate.getIssuerUniqueID();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return certificate.getIssuerX500Principal();
	}

	@Override
	public int getKeyBitSize() {
		// The size is read according to the key type: the RSA modulus length, the EC field size,
		// or the DSA prime p. For example, a 2048-bit RSA modulus gives 2048 and a key on a
		// 256-bit prime curve gives 256.
		PublicKey key = getPublicKey();
		if (key instanceof RSAPublicKey) {
			return ((RSAPublicKey) key).getModulus().bitLength();
		}
		if (key instanceof ECPublicKey) {
			// This is the size of the curve's underlying field, not the order of the group.
			return ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
		}
		if (key instanceof DSAPublicKey) {
			return ((DSAPublicKey) key).getParams().getP().bitLength();
		}
		// Any other key type gives 0.
		return 0;
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return certificate.getNonCriticalExtensionOIDs();
	}

	@Override
	public Date getNotAfter() {
		return certificate.getNotAfter();
	}

	@Override
	public Date getNotBefore() {
		return certificate.getNotBefore();
	}

	@Override
	public PublicKey getPublicKey() {
		return certificate.getPublicKey();
	}

	@Override
	public BigInteger getSerialNumber() {
		return certificate.getSerialNumber();
	}

	@Override
	public String getSigAlgOID() {
		return certificate.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return certificate.getSigAlgParams();
	}

	@Override
	public byte[] getSignature() {
		return certificate.getSignature();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return certificate.getSubjectX500Principal();
	}

	@Override
	public String getType() {
		return certificate.getType();
	}

	@Override
	public int getVersion() {
		return certificate.getVersion();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return certificate.hasUnsupportedCriticalExtension();
	}

	@Override
	public X509Certificate toJavaCertificate() throws CertificateException {
		return certificate;
	}

	/**
	 * The attributes of the subject directory attributes extension (2.5.29.9).
	 */
	@Override
	public IX509Attribute[] getX509Attributes() {
		// The JCA returns the extension as a DER OCTET STRING, so it is unwrapped once before the
		// SubjectDirectoryAttributes sequence is parsed.
		byte[] value = certificate.getExtensionValue(Extension.subjectDirectoryAttributes.getId());
		if (value == null) {
			return new IX509Attribute[0];
		}
		try {
			java.util.Vector<?> attributes = SubjectDirectoryAttributes
					.getInstance(ASN1OctetString.getInstance(value).getOctets()).getAttributes();
			IX509Attribute[] result = new IX509Attribute[attributes.size()];
			// The result keeps the order of the attributes in the extension's sequence.
			for (int i = 0; i < result.length; i++) {
				result[i] = new X509Attribute((org.bouncycastle.asn1.x509.Attribute) attributes.get(i));
			}
			return result;
		} catch (IllegalArgumentException e) {
			return new IX509Attribute[0];
		}
	}

	/**
	 * Not part of the certificate. It is null until setAlias is called.
	 */
	private String alias;

	@Override
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
