/*
 * Stands in as the single entry of an UnknownSignatureContainer whose signature could not be read.
 * Most getters return null, the two attribute maps return the shared empty map, and several
 * getters simply forward to others, so all of them end in the same null. Validation code reaches
 * this type through getAdapter, which hands out a validator and a default state factory made for
 * unknown entries.
 */
package de.obvara.security.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.UnknownSignatureEntryValidator;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

import java.util.Date;
import java.util.List;

/**
 * A marker class for an invalid signature
 */
public class UnknownSignatureEntry implements ISignatureEntry, IAdapterSupport {

	private UnknownSignatureContainer container;

	/**
	 * UnknownSignatureContainer passes itself here from its own constructors, so only the
	 * reference is kept and the container is not read yet.
	 */
	public UnknownSignatureEntry(UnknownSignatureContainer container) {
		super();
		this.container = container;
	}

	/**
	 * Each call builds a new object. Any other class yields null, including
	 * ISignatureContainerValidator, because nothing falls back to the container's adapter.
	 */
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == ISignatureEntryValidator.class) {
			return (T) new UnknownSignatureEntryValidator();
		}
		if (adapter == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new SignatureEntryDefaultStateFactory();
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, so callers must check before iterating.
	 */
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		return null;
	}

	/**
	 * Attributes are not stored, so a value passed to setAttribute is never returned here.
	 */
	public Object getAttribute(Object key) {
		return null;
	}

	public UnknownSignatureContainer getContainer() {
		return container;
	}

	public String getContentType() {
		return null;
	}

	/**
	 * For a signature entry, this returns the signing time.
	 * 
	 * @see ISignatureContainerEntry#getCreationTime()
	 */
	public Date getCreationTime() {
		// getCreationDate forwards here and this forwards to getSigningTime, so all three return
		// null.
		return getSigningTime();
	}

	public String getDigestAlgorithmName() {
		return null;
	}

	public String getEncryptionAlgorithmName() {
		return null;
	}

	/**
	 * No implementation value is exposed for an unknown signature.
	 * 
	 * @return Always null.
	 */
	public Object getImpl() {
		return null;
	}

	/**
	 * Not available for an unknown signature.
	 * 
	 * @return Always null.
	 */
	public String getLocation() {
		return null;
	}

	/**
	 * Not available for an unknown signature.
	 * 
	 * @return Always null.
	 */
	public String getReason() {
		return null;
	}

	public byte[] getSignatureBytes() {
		return null;
	}

	/**
	 * Unlike most getters this returns the shared empty map rather than null.
	 */
	public IAttributeMap getSignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	public IDigest getSignedContentDigest() {
		return null;
	}

	/**
	 * Not available for an unknown signature.
	 * 
	 * @return Always null.
	 */
	public ILocator getSignedDocument() {
		return null;
	}

	public IX509PublicKeyCertificate getSignerCertificate() {
		return null;
	}

	public Date getSigningTime() {
		return null;
	}

	public Date getCreationDate() {
		return getCreationTime();
	}

	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		return null;
	}

	public UnknownSignatureContainer getSignatureContainer() {
		return getContainer();
	}

	/**
	 * Both getSignatureEncoded and getTimestampInput forward to getSignatureBytes, so they give
	 * null, not an empty array.
	 */
	public byte[] getSignatureEncoded() {
		return getSignatureBytes();
	}

	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		return null;
	}

	public byte[] getTimestampInput() {
		return getSignatureBytes();
	}

	public IAttributeMap getUnsignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	public Object removeAttribute(Object key) {
		return null;
	}

	public Object setAttribute(Object key, Object value) {
		return null;
	}

}
