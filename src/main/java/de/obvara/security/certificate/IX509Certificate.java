package de.obvara.security.certificate;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.IX509ExtensionSupport;
import de.obvara.tools.attribute.IAttributeSupport;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Extension;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate, a public key certificate ({@link IX509PublicKeyCertificate}) or an
 * attribute certificate ({@link IX509AttributeCertificate}). Its extensions are read through
 * {@link X509Extension}; attributes hold data attached by the application.
 */
public interface IX509Certificate extends X509Extension, IAttributeSupport, IX509ExtensionSupport {

	/**
	 * The DER encoding of the to-be-signed part.
	 */
	public byte[] getCertificateInfo() throws CertificateEncodingException;

	/**
	 * The provider this certificate was obtained from, or <code>null</code>.
	 */
	public ICertificateProvider getCertificateProvider();

	public byte[] getEncoded() throws CertificateEncodingException;

	public boolean[] getIssuerUniqueID();

	public X500Principal getIssuerX500Principal();

	public Date getNotAfter();

	public Date getNotBefore();

	public BigInteger getSerialNumber();

	public String getSigAlgOID();

	/**
	 * The signature algorithm name, e.g. "SHA256WITHRSA"; the OID if no name is known.
	 */
	public String getSigAlgName();

	public byte[] getSigAlgParams();

	public byte[] getSignature();

	public X500Principal getSubjectX500Principal();

	/**
	 * The certificate type, "X.509" for public key certificates.
	 */
	public String getType();

	/**
	 * The version number (1, 2 or 3).
	 */
	public int getVersion();

	/**
	 * The attribute of type <code>oid</code>, or <code>null</code>.
	 */
	public IX509Attribute getX509Attribute(String oid);

	public IX509Attribute[] getX509Attributes();

	/**
	 * The extension <code>oid</code>, or <code>null</code> if the certificate has none.
	 */
	public IX509Extension getX509Extension(String oid);

	/**
	 * All extensions, critical ones first.
	 */
	public IX509Extension[] getX509Extensions();
}
