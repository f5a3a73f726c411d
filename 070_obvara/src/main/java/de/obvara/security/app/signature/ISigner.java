package de.obvara.security.app.signature;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.Collection;

/**
 * An application for creating digital signatures.
 * 
 * A signer is some endpoint of a communication channel that is able to create a
 * digital signature. A signer is usually instantiated inside some security
 * device.
 * 
 */
public interface ISigner extends ISecurityApplication {

	/**
	 * Build the CertificatePath from the certificate to the root CA
	 */
	public abstract void buildCertificatePath();

	/**
	 * The maximum byte size of a binary container data structure for the
	 * capabilities and semantics of the implementation of this signer.
	 * 
	 * The default should be <code>createSignature(...).length * 2 + 1024</code>
	 * 
	 * @return the approximated container size in bytes
	 */
	public int getApproximatedContainerSize();

	/**
	 * Hierarchical list of public key certificates for this implementation. The
	 * list starts with the certificate for this instance. The list ends with
	 * the root certificate as the **last** element.
	 * 
	 * This chain does not necessarily corresponds to the real certificate chain
	 * in the underlying implementation. The semantics are just a recommendation
	 * for a list of certificates useful for validating this signature. It
	 * contains all certificates that a user of this signer are expected to have
	 * to evaluate the signature.
	 * 
	 * @return the certificate path
	 */
	public abstract IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * The worded name of the encryption algorithm that is expected to be used
	 * for signer operations.
	 * 
	 * Typical values are "RSA" or "DSA" but any value is valid!
	 * 
	 * @return The worded name of the encryption algorithm
	 */
	public String getEncryptionAlgorithmName();

	/**
	 * The worded name of the hash alroithm that should be used if the signer
	 * has some preference.
	 * 
	 * The value is just a recommendation that the caller is free to ignore but
	 * the implementation may disallow choosen preferences for security reasons.
	 * The implementation will be able to recognize the name and to properly
	 * treat it.
	 * 
	 * @return The worded name of the hash algorithm
	 */
	public String getPreferredHashAlgorithmName();

	/**
	 * Get the list of supported hash algorithm names.
	 * 
	 * @return The supported hash algorithm names.
	 */
	public Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * True indicates that the receiver may make use of unprotected private keys
	 * even for basic profiles.
	 */
	public boolean isBasic();

	/**
	 * Sign the (binary) data in buffer. This method will try to do whatever is
	 * supported for this signing device. For a PKCS1 device this is a PKCS1 v1.5
	 * signature, for PSS devices this is some fixed PSS signature.
	 * 
	 * This method expects the data to be signed without any kind of
	 * preprocessing. It will throw an exception if, for example, the data looks
	 * like an ASN1 DigestInfo structure, i.e. it must not try to detect any
	 * kind of preprocessing but has to operate for any arbitrary byte input.
	 * 
	 * As this is a rather general and crude way to implement a signer it should
	 * be used carefully as many signature algorithms depend on additional
	 * attributes and certain semantics on the input data.
	 * 
	 * If this method does not support the required signature format it should
	 * throw an exception.
	 * 
	 * @param buffer
	 * @throws SignerException
	 * @return the signature bytes
	 */
	public byte[] sign(byte[] buffer) throws SignerException;

}
