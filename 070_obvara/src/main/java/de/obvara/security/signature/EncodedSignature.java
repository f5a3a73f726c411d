/*
 * Wraps raw signature bytes as a signature container that is also its own single entry. The bytes
 * become the container's impl. The first certificate is the signer and any later ones are
 * additional certificates. The attribute maps are the shared empty map, and the digest, document,
 * time, location and reason queries return null.
 */
package de.obvara.security.signature;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EncodedSignature extends AbstractSignatureContainer implements
		ISignatureEntry {

	private final IX509PublicKeyCertificate[] certificates;

	private final String digestAlgorithmName;

	private final String encodingSchemeName;

	public EncodedSignature(final byte[] bytes, final String encodingSchemeName,
			final String digestAlgorithmName, final IX509PublicKeyCertificate certificate) {
		this(bytes, encodingSchemeName, digestAlgorithmName,
				new IX509PublicKeyCertificate[] { certificate });
	}

	/**
	 * The array must hold at least one element, and its first element must not be null. An empty
	 * array throws ArrayIndexOutOfBoundsException before the explicit check runs. The array is
	 * stored as given, not copied.
	 */
	public EncodedSignature(final byte[] bytes, final String encodingSchemeName,
			final String digestAlgorithmName,
			final IX509PublicKeyCertificate[] certificates) {
		super(bytes);
		this.encodingSchemeName = encodingSchemeName;
		this.digestAlgorithmName = digestAlgorithmName;
		this.certificates = certificates;
		if (certificates[0] == null) {
			throw new IllegalArgumentException("No certificate available");
		}
	}

	/**
	 * The array is first copied into an ArrayList, because the list from Arrays.asList cannot
	 * shrink. For three certificates, removing index 0 leaves the second and third.
	 */
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		List<IX509PublicKeyCertificate> certificates = new ArrayList<IX509PublicKeyCertificate>(
				Arrays.asList(getCertificates()));
		// the first certificate is the signers cert.
		certificates.remove(0);
		return certificates;
	}

	public List<IX509AttributeCertificate> getAttributeCertificates() {
		return Collections.emptyList();
	}

	public byte[] getBytes() {
		return (byte[]) getImpl();
	}

	public IX509PublicKeyCertificate[] getCertificates() {
		return certificates;
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	public String getEncodingSchemeName() {
		return encodingSchemeName;
	}

	/**
	 * Taken from the algorithm of the signer certificate's public key, so it follows the key type
	 * rather than any stored field.
	 */
	public String getEncryptionAlgorithmName() {
		return getSignerCertificate().getPublicKey().getAlgorithm();
	}

	public String getLocation() {
		return null;
	}

	/**
	 * Each call builds a new locator over the same byte array, named by getTypedName.
	 */
	public ILocator getLocator() {
		return new ByteArrayLocator(getBytes(), getTypedName());
	}

	public String getReason() {
		return null;
	}

	public byte[] getSignatureBytes() {
		return getBytes();
	}

	/**
	 * The entry list holds only this object, so the inherited getSize always returns 1.
	 */
	public List<ISignatureEntry> getSignatureEntries() {
		return Collections.singletonList((ISignatureEntry) this);
	}

	public IAttributeMap getSignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	public IDigest getSignedContentDigest() {
		return null;
	}

	public ILocator getSignedDocument() {
		return null;
	}

	public IX509PublicKeyCertificate getSignerCertificate() {
		return certificates[0];
	}

	public Date getSigningTime() {
		return null;
	}

	public String getTypedName() {
		return "signature.p1s";
	}

	public IAttributeMap getUnsignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

}
