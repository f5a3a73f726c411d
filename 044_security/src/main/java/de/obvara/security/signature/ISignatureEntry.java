package de.obvara.security.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.IAttributeMap;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

/**
 * A provider "interface" for signature/timestamp implementations.
 * <p>
 * An instance of {@link ISignatureEntry} represents a single signature or timestamp structure.
 * <p>
 * An {@link ISignatureEntry} is always backended by an {@link ISignatureContainer}, so it may also
 * provide information about the binary signature encoding if required for validation purposes.
 * <p>
 * A signature container providers an (unmodifiable) instance of
 * <code>List&lt;? extends ISignatureEntry&gt;</code>.
 * <p>
 * There is at least one {@link ISignatureEntry} for every {@link ISignatureContainer}.
 * 
 */
public interface ISignatureEntry extends ISignatureContainerEntry {

	/**
	 * 
	 * @return The set of additional certificates included with this signature.
	 *         <p>
	 *         The list of additional certificates will not include the signers certificate.
	 * 
	 * @throws CertificateException
	 * @throws IOException
	 */
	List<IX509PublicKeyCertificate> getAdditionalCertificates() throws CertificateException, IOException;

	/**
	 * The MIME type of the encoded signature. For EncodedSignature this is
	 * application/octet-stream.
	 */
	String getContentType();

	/**
	 * @return The algorithm spec of the digest algorithm used in the signature or timestamp.
	 */
	AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec();

	/**
	 * @return The raw encoded signature value.
	 */
	byte[] getSignatureEncoded();

	/**
	 * 
	 * @return the signed attributes.
	 * @see #getSignerCertificate()
	 */
	IAttributeMap getSignedAttributes();

	/**
	 * 
	 * @return the signer certificate for this signature entry
	 * @see #getAdditionalCertificates()
	 */
	IX509PublicKeyCertificate getSignerCertificate() throws CertificateException, IOException;

	/**
	 * @return The signing time asserted to in the signature.
	 */
	Date getSigningTime();

	/**
	 * The signature algorithm together with its parameters, such as the PSS parameters. The
	 * parameters may be null when the algorithm has none.
	 */
	AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec();

	/**
	 * The bytes a timestamp over this entry is computed from. For EncodedSignatureEntry these are
	 * the raw signature bytes.
	 */
	byte[] getTimestampInput();

	/**
	 * 
	 * @return the unsigned attributes.
	 */
	IAttributeMap getUnsignedAttributes();
}
