/*
 * Presents an EncodedSignature as its single signature entry by forwarding algorithm specs, bytes,
 * certificates and attributes to the container, so attributes set through either object land in
 * the same map. Values the raw signature does not carry (signing time, location, reason and
 * content digest) are null. Both attribute maps are the shared empty instance.
 */
package de.obvara.security.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.app.validation.pkcs1.EncodedSignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EncodedSignatureEntry implements ISignatureEntry, IAdapterSupport {

	private final EncodedSignature signatureContainer;

	protected EncodedSignatureEntry(EncodedSignature signatureContainer) {
		super();
		this.signatureContainer = signatureContainer;
	}

	@Override
	public <T> T getAdapter(Class<T> clazz) {
		// Offers the same two adapters as the container, with a new instance on each call. Any
		// other type yields null here instead of being passed to the container.
		if (clazz == ISignatureEntryValidator.class) {
			return (T) new EncodedSignatureEntryValidator();
		}
		if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new TimestampEntryDefaultStateFactory();
		}
		return null;
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() throws CertificateException, IOException {
		// The container's list is copied first because it may be an immutable singleton list and
		// must keep its signer; removing index 0 then drops the signer from the copy. For example,
		// [signer, intermediate, root] gives [intermediate, root], and a single-certificate
		// container gives an empty list.
		List<IX509PublicKeyCertificate> additional = new ArrayList(signatureContainer.getCertificates());
		additional.remove(0);
		return additional;
	}

	@Override
	public Object getAttribute(Object key) {
		// Attributes live on the container; the entry keeps none of its own.
		return signatureContainer.getAttribute(key);
	}

	@Override
	public String getContentType() {
		return signatureContainer.getContentType();
	}

	@Override
	public Date getCreationDate() {
		// Delegates to getSigningTime, so this is also null.
		return getSigningTime();
	}

	@Override
	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		return signatureContainer.getHashAlgorithmSpec();
	}

	public String getLocation() {
		return null;
	}

	public String getReason() {
		return null;
	}

	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		return signatureContainer.getSignatureAlgorithmSpec();
	}

	@Override
	public EncodedSignature getSignatureContainer() {
		return signatureContainer;
	}

	@Override
	public byte[] getSignatureEncoded() {
		return signatureContainer.getBytes();
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	public IDigest getSignedContentDigest() {
		return null;
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate() throws CertificateException, IOException {
		return signatureContainer.getSignerCertificate();
	}

	@Override
	public Date getSigningTime() {
		return null;
	}

	@Override
	public byte[] getTimestampInput() {
		// The data to timestamp is the signature value itself, the same bytes that
		// getSignatureEncoded returns.
		return signatureContainer.getBytes();
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	@Override
	public Object removeAttribute(Object key) {
		return signatureContainer.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return signatureContainer.setAttribute(key, value);
	}

}
