/*
 * Represents one signer of a CMS signature, identified by its zero-based signer info index in the
 * owning container, and answers queries by delegating to the container's PKCS7Signature with that
 * index. Signed and unsigned attribute sets are wrapped in attribute map views, with a shared
 * empty map when absent, and algorithm names are turned into algorithm specs. A separate per-entry
 * attribute store holds caller data unrelated to the CMS attributes.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Encodable;

public class PKCS7SignatureEntry implements ISignatureEntry {

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Caller-owned key/value store behind getAttribute, setAttribute and removeAttribute; it holds
	 * no CMS data.
	 */
	private final IAttributeSupport attributeSupport = new AttributeMap();

	private PKCS7SignatureContainer container;

	/**
	 * setSignerInfoId can repoint the entry, so every getter reads this field fresh.
	 */
	private int signerInfoId;

	public PKCS7SignatureEntry(PKCS7SignatureContainer container,
			int signerInfoId) {
		super();
		this.container = container;
		this.signerInfoId = signerInfoId;
	}

	/**
	 * Returns the embedded certificates other than the one equal to this signer's certificate; for
	 * example three certificates including the signer's give a list of two. With fewer than two
	 * certificates the result is empty without a signer lookup, and if no signer certificate is
	 * found every certificate is returned, since none equals null.
	 */
	public List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException {
		IX509PublicKeyCertificate[] certs = getPkcs7Signature().getCertificates();
		if (certs.length < 2) {
			return Collections.emptyList();
		}
		IX509PublicKeyCertificate signerCert = getPkcs7Signature()
				.getSignerCertificate(signerInfoId);
		// all certificates except the signer certificate
		List list = new ArrayList(certs.length - 1);
		for (int i = 0; i < certs.length; i++) {
			IX509PublicKeyCertificate cert = certs[i];
			if (!cert.equals(signerCert)) {
				list.add(cert);
			}
		}
		return list;
	}

	public final Object getAttribute(Object key) {
		return attributeSupport.getAttribute(key);
	}

	public List<IX509AttributeCertificate> getAttributeCertificates()
			throws CertificateException, IOException {
		return getPkcs7Signature().getAttributeCertificates(signerInfoId);
	}

	public String getContentType() {
		return getPkcs7Signature().getContentType(signerInfoId);
	}

	public String getDigestAlgorithmName() {
		return OIDTools.getDigestAlgorithmName(getPkcs7Signature()
				.getDigestAlgorithmOID(signerInfoId));
	}

	public String getEncryptionAlgorithmName() {
		return getPkcs7Signature().getSignatureAlgorithm(signerInfoId);
	}

	public Object getImpl() {
		return getPkcs7Signature();
	}

	public String getLocation() {
		return null;
	}

	public PKCS7Signature getPkcs7Signature() {
		return container.getPkcs7Signature();
	}

	public String getReason() {
		return null;
	}

	public byte[] getSignatureBytes() {
		return getPkcs7Signature().getSignatureBytes(signerInfoId);
	}

	/**
	 * Returns a fresh map view on each call, or the shared empty map when the signer has no signed
	 * attributes.
	 */
	public IAttributeMap getSignedAttributes() {
		SignedAttributes signedAttrs = getPkcs7Signature()
				.getSignedAttributes(signerInfoId);
		if (signedAttrs != null) {
			return new de.obvara.security.method.pkcs7.attributes.AttributeMap(
					signedAttrs);
		}
		return EmptyAttributeMap.INSTANCE;
	}

	public IDigest getSignedContentDigest() {
		return getPkcs7Signature().getAttrMessageDigest(signerInfoId);
	}

	/**
	 * Attached content is wrapped in an in-memory locator with no name or type; otherwise the
	 * container's signed-data reference is returned, which may be null.
	 */
	public ILocator getSignedDocument() {
		byte[] signedContent = getPkcs7Signature().getSignedContent();
		if (signedContent == null) {
			return container.getSignedDataLocator();
		}
		return new ByteArrayLocator(signedContent, null, null);
	}

	public IX509PublicKeyCertificate getSignerCertificate()
			throws CertificateException, IOException {
		return getPkcs7Signature().getSignerCertificate(signerInfoId);
	}

	public int getSignerInfoId() {
		return signerInfoId;
	}

	/**
	 * Reads the signing-time signed attribute by its OID; a missing attribute gives null, and an
	 * IOException while reading is logged and also gives null.
	 */
	public Date getSigningTime() {
		try {
			ISigningTimeAttribute signingTimeAttribute = (ISigningTimeAttribute) getSignedAttributes()
					.get("1.2.840.113549.1.9.5"); //$NON-NLS-1$
			if (signingTimeAttribute == null) {
				return null;
			}
			return signingTimeAttribute.getTime();
		} catch (IOException e) {
			Log.log(Level.SEVERE, "error parsing attribute 'SigningTime':" //$NON-NLS-1$
					+ e.getLocalizedMessage(), e);
			return null;
		}
	}

	public IAttributeMap getUnsignedAttributes() {
		UnsignedAttributes unsignedAttrs = getPkcs7Signature()
				.getUnsignedAttributes(signerInfoId);
		if (unsignedAttrs != null) {
			// read through the attribute list view of the same SET OF Attribute
			return new de.obvara.security.method.pkcs7.attributes.AttributeMap(
					SignedAttributes.FACTORY.create((ASN1Encodable) unsignedAttrs));
		}
		return EmptyAttributeMap.INSTANCE;
	}

	public final Object removeAttribute(Object key) {
		return attributeSupport.removeAttribute(key);
	}

	public final Object setAttribute(Object key, Object value) {
		return attributeSupport.setAttribute(key, value);
	}

	public void setSignerInfoId(int signerInfoId) {
		this.signerInfoId = signerInfoId;
	}

	public Date getCreationDate() {
		return getSigningTime();
	}

	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		// Names the lookup cannot map become ALG_UNKNOWN, so the spec is never built around null.
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(getDigestAlgorithmName());
		return new AlgorithmSpec<>(algorithm == null ? DigestAlgorithm.ALG_UNKNOWN : algorithm);
	}

	/**
	 * Combines the signature algorithm identifier and the digest name through createOID and looks
	 * the result up; returns null rather than a spec when there is no match.
	 */
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		SignatureAlgorithm algorithm = SignatureAlgorithm.lookupAlgorithm(SignatureAlgorithm.createOID(
				getEncryptionAlgorithmName(), getDigestAlgorithmName(), null));
		return algorithm == null ? null : new AlgorithmSpec<>(algorithm);
	}

	public PKCS7SignatureContainer getSignatureContainer() {
		return container;
	}

	public byte[] getSignatureEncoded() {
		return getSignatureBytes();
	}

	/**
	 * The timestamp input is the raw signature value, the same bytes getSignatureEncoded returns.
	 */
	public byte[] getTimestampInput() {
		return getSignatureBytes();
	}
}
