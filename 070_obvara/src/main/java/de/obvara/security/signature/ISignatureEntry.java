/*
 * Declares the read-only view of one signature: its bytes, algorithm names, signer and extra
 * certificates, signed and unsigned attribute maps, and optional metadata such as time, place and
 * reason. Attribute storage comes from IAttributeSupport.
 */
package de.obvara.security.signature;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

/**
 * An object containing signature information.
 * 
 */
public interface ISignatureEntry extends IAttributeSupport {

	
	/**
	 * Implementations may throw CertificateException or IOException here. EncodedSignature returns
	 * certificates already held in memory and declares neither.
	 */
	public List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException;

	public List<IX509AttributeCertificate> getAttributeCertificates()
			throws CertificateException, IOException;

	public String getContentType();

	
	public String getDigestAlgorithmName();

	
	public String getEncryptionAlgorithmName();

	
	public Object getImpl();

	
	public String getLocation();

	
	public String getReason();

	
	public byte[] getSignatureBytes();

	
	public IAttributeMap getSignedAttributes();

	
	public IDigest getSignedContentDigest();

	/**
	 * This may throw IOException. The implementations in this package return null, so callers must
	 * handle a missing document.
	 */
	public ILocator getSignedDocument() throws IOException;

	
	public IX509PublicKeyCertificate getSignerCertificate()
			throws CertificateException, IOException;

	
	public Date getSigningTime();

	
	public IAttributeMap getUnsignedAttributes();

}
