package de.obvara.security.signature;

import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.app.validation.pkcs1.EncodedSignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class gives access to a raw encoded signature together with its
 * encoding scheme, digest algorithm and certificates.
 * 
 */
public class EncodedSignature extends AbstractSignatureContainer implements
		ISignatureEntry {

	private final IX509PublicKeyCertificate[] certificates;

	private final String digestAlgorithmName;

	private final String encodingSchemeName;
	
	private final AlgorithmParameterSpec encodingSchemeParameters;

	public EncodedSignature(byte[] impl, String encodingSchemeName,
			AlgorithmParameterSpec encodingSchemeParameters,
			String digestAlgorithmName, IX509PublicKeyCertificate certificate) {
		// The single certificate becomes a one-element array, so a null certificate is rejected by
		// the check in the main constructor.
		this(impl, encodingSchemeName, encodingSchemeParameters,
				digestAlgorithmName, new IX509PublicKeyCertificate[] { certificate });
	}

	public EncodedSignature(byte[] impl, String encodingSchemeName,
			AlgorithmParameterSpec encodingSchemeParameters,
			String digestAlgorithmName,
			IX509PublicKeyCertificate[] certificates) {
		// The byte array is kept as given and not copied. getBytes and getSignatureBytes return
		// this same array.
		super(impl);
		this.encodingSchemeName = encodingSchemeName;
		this.encodingSchemeParameters = encodingSchemeParameters;
		this.digestAlgorithmName = digestAlgorithmName;
		// The array is kept as given. getCertificates returns it, so changes to its elements are
		// seen by this signature.
		this.certificates = certificates;
		// Index 0 is the signer certificate and must be non-null. Later entries are not checked.
		if (certificates[0] == null) {
			throw new IllegalArgumentException("No certificate available");
		}
	}

	public EncodedSignature(byte[] impl, String encodingSchemeName,
			String digestAlgorithmName, IX509PublicKeyCertificate certificate) {
		this(impl, encodingSchemeName, null, digestAlgorithmName, certificate);
	}

	public EncodedSignature(byte[] impl, String encodingSchemeName,
			String digestAlgorithmName,
			IX509PublicKeyCertificate[] certificates) {
		this(impl, encodingSchemeName, null, digestAlgorithmName, certificates);
	}

	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// These two adapters are checked before the base class and are new on every call.
		// ISignatureContainerValidator falls through to a BasicSignatureContainerValidator, and
		// the validator factory falls through to null.
		if (adapter == ISignatureEntryValidator.class) {
			return (T) new EncodedSignatureEntryValidator();
		}
		if (adapter == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new TimestampEntryDefaultStateFactory();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * @see ISignatureEntry#getAdditionalCertificates()
	 */
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		// Arrays.asList is fixed-size, so remove would throw UnsupportedOperationException without
		// this copy. With three certificates the result holds the last two; with one it is empty.
		List<IX509PublicKeyCertificate> list = new ArrayList(Arrays
				.asList(getCertificates()));
		list.remove(0);
		return list;
	}

	public byte[] getBytes() {
		return (byte[]) getImpl();
	}

	/**
	 * @return First entry is signer certificate
	 */
	public IX509PublicKeyCertificate[] getCertificates() {
		return certificates;
	}

	/**
	 * @see ISignatureEntry#getContentType()
	 */
	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

	/**
	 * For a signature entry, this returns the signing time.
	 * 
	 * @see ISignatureContainerEntry#getCreationTime()
	 */
	@Override
	public Date getCreationTime() {
		// getSigningTime always returns null here, so the creation time is null too.
		return getSigningTime();
	}

	/**
	 * @see ISignatureEntry#getDigestAlgorithmName()
	 */
	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	public String getEncodingSchemeName() {
		return encodingSchemeName;
	}
		
	public AlgorithmParameterSpec getEncodingSchemeParameters() {
		return encodingSchemeParameters;
	}

	/**
	 * @see ISignatureEntry#getEncryptionAlgorithmName()
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		// TODO more precisely should be "signing key algorithm"
		return getSignerCertificate().getPublicKey().getAlgorithm();
	}

	/**
	 * The list of entries. In this case only this signature entry is
	 * returned.
	 * 
	 * @return A list of available entries.
	 * 
	 * @see ISignatureContainer#getEntries()
	 */
	@Override
	public List<? extends ISignatureContainerEntry> getEntries() {
		// The signature is its own only entry, so getSize returns 1. The list is immutable.
		return Collections.singletonList(this);
	}

	/**
	 * @see ISignatureEntry#getLocation()
	 */
	@Override
	public String getLocation() {
		return null;
	}

	/**
	 * @return A {@link ByteArrayLocator} with the internally stored value.
	 * 
	 */
	@Override
	public ILocator getLocator() {
		// A new locator is made on every call, over the same stored bytes and named
		// "signature.p1s".
		return new ByteArrayLocator(getBytes(), getTypedName());
	}

	/**
	 * The reason the signature is applied
	 * 
	 * @return null
	 * 
	 * @see ISignatureEntry#getReason()
	 */
	@Override
	public String getReason() {
		return null;
	}

	/**
	 * @see ISignatureEntry#getSignatureBytes()
	 */
	public byte[] getSignatureBytes() {
		return getBytes();
	}

	/**
	 * Signed attributes are not available for this entry type.
	 * 
	 * @return An empty attribute map.
	 * 
	 * @see ISignatureEntry#getSignedAttributes()
	 */
	public IAttributeMap getSignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	/**
	 * Information about the digest of the signed data is not available for
	 * this entry type.
	 * 
	 * @return null
	 * 
	 * @see ISignatureEntry#getSignedContentDigest()
	 */
	public IDigest getSignedContentDigest() {
		return null;
	}

	/**
	 * This is not available for this entry type
	 * 
	 * @return null
	 * 
	 * @see ISignatureContainerEntry#getSignedDocument()
	 */
	public ILocator getSignedDocument() {
		return null;
	}

	/**
	 * @see ISignatureEntry#getSignerCertificate()
	 */
	public IX509PublicKeyCertificate getSignerCertificate() {
		// The constructors guarantee a non-null value at index 0.
		return certificates[0];
	}

	/**
	 * @see ISignatureEntry#getSigningTime()
	 */
	public Date getSigningTime() {
		return null;
	}

	public String getTypedName() {
		return "signature.p1s";
	}

	/**
	 * @see ISignatureEntry#getUnsignedAttributes()
	 */
	public IAttributeMap getUnsignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

}
