package de.obvara.security.app.signature;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.Collection;

/**
 * An ISigner implements the signature algorithm but relies on an external
 * implementation of the hash algorithm.
 * <p>
 * Implementors must provide the properties and operations referenced by this
 * interface.
 * 
 */
public interface ISigner extends ISecurityApplication {
	/**
	 * Build the certificate path for the {@link #getCertificatePath()}.
	 * 
	 * 
	 */
	@Deprecated
	public void buildCertificatePath();

	/**
	 * Return a numerical estimation of the size of the whole container (or
	 * <code>-1</code> if unknown)
	 * 
	 * @return Return a numerical estimation of the size of the whole container
	 *         (or <code>-1</code> if unknown).
	 */
	public int getApproximatedContainerSize();

	/**
	 * Return the certificate path to be generated, validated and used at
	 * runtime.
	 * 
	 * @return The certificate path
	 */
	public IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * The name of the algorithm used for the signature transform. This does not
	 * include the hashing algorithm.
	 * 
	 * @return The name of the algorithm used for the signature transform. This
	 *         does not include the hashing algorithm.
	 */
	public String getEncryptionAlgorithmName();

	/**
	 * The preferred hash algorithm to be used with the signer.
	 * 
	 * @return The preferred hash algorithm to be used with the signer.
	 */
	public String getPreferredHashAlgorithmName();

	/**
	 * The hash algorithms supported by the signer.
	 * 
	 * @return The hash algorithms supported by the signer.
	 */
	public Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * Is this a basic signature implementation (a PKCS7 or CAdES one)
	 * 
	 * @return <code>True</code> if this is a basic signature implementation.
	 */
	public boolean isBasic();

	/**
	 * Process the <code>digestObject</code> of the data to be signed in this
	 * operation. The <code>digestObject</code> holds the encoded digest value
	 * and the algorithm data needed to construct a signature. The return value
	 * is the transformed digestObject.
	 * 
	 * @param digestObject
	 *            The DER encoded DigestObject
	 * @return The transformed digestObject, DER encoded.
	 * @throws SecurityApplicationException
	 */
	public byte[] sign(byte[] digestObject) throws SecurityApplicationException;

}
