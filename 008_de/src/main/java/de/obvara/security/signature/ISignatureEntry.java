package de.obvara.security.signature;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

/**
 * The model of a signature entry within a signature container.
 * 
 */
public interface ISignatureEntry extends ISignatureContainerEntry {

	/**
	 * @return The certificates other than the signer certificate
	 * @throws CertificateException
	 * @throws IOException
	 */
	List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException;

	/**
	 * @return The type of the signature used to store this signature.
	 */
	String getContentType();

	/**
	 * @return The name of the used digest algorithm
	 */
	String getDigestAlgorithmName();

	/**
	 * @return The name of the used encryption algorithm
	 */
	String getEncryptionAlgorithmName();

	/**
	 * @return The location where the signature was applied
	 */
	String getLocation();

	/**
	 * @return The reason the signature was applied
	 */
	String getReason();

	/**
	 * @return The signature content
	 */
	byte[] getSignatureBytes();

	/**
	 * @return The signed attributes, stored as object.
	 */
	IAttributeMap getSignedAttributes();

	/**
	 * @return Information about the signed content.
	 */
	IDigest getSignedContentDigest();

	/**
	 * @return The main certificate used to sign this signature
	 * @throws CertificateException
	 * @throws IOException
	 */
	IX509PublicKeyCertificate getSignerCertificate() throws CertificateException, IOException;

	/**
	 * @return The signing time
	 */
	Date getSigningTime();

	/**
	 * @return The unsigned attributes, stored as object.
	 */
	IAttributeMap getUnsignedAttributes();

}
