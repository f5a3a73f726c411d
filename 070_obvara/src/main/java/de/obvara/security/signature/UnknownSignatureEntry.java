/*
 * Serves as the entry for signatures whose encoding is not recognised. Every query returns null
 * except the signed and unsigned attribute maps, which return the shared empty map. Attribute
 * writes are discarded.
 */
package de.obvara.security.signature;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

import java.util.Date;
import java.util.List;

/**
 * A signature entry used to represent unknown encodings
 *
 */
public class UnknownSignatureEntry implements ISignatureEntry {

	public UnknownSignatureEntry() {
		super();
	}

	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		return null;
	}

	/**
	 * There is no attribute storage. setAttribute drops the value, and getAttribute and
	 * removeAttribute always return null, unlike the map-backed attributes of
	 * AbstractSignatureContainer.
	 */
	public Object getAttribute(Object key) {
		return null;
	}

	public List<IX509AttributeCertificate> getAttributeCertificates() {
		return null;
	}

	public String getContentType() {
		return null;
	}

	public String getDigestAlgorithmName() {
		return null;
	}

	public String getEncryptionAlgorithmName() {
		return null;
	}

	public Object getImpl() {
		return null;
	}

	public String getLocation() {
		return null;
	}

	public String getReason() {
		return null;
	}

	public byte[] getSignatureBytes() {
		return null;
	}

	/**
	 * Callers can iterate these maps without a null check, but the certificate lists above are
	 * null and need one.
	 */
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
		return null;
	}

	public Date getSigningTime() {
		return null;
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
