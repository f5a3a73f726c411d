/*
 * Wraps one parsed CMS structure and answers per-signer questions about it: signed attributes,
 * digests, algorithm identifiers, signature bytes and embedded certificates. Per-signer methods
 * take an index and resolve it through getSignerInfo into the SignedData signer infos. The raw
 * input bytes are kept only when the object is built from bytes; otherwise getBytes re-encodes the
 * CMS as DER. Embedded certificates are DER-encoded and handed to the certificate factory, and the
 * full certificate array is cached after the first successful call.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.AttributeContentType;
import de.obvara.asn1.cms.AttributeMessageDigest;
import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignerIdentifier;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.attr.AttributeAttributeCertificates;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PKCS7Signature {

	private CMS cms;

	/**
	 * Original encoded input; stays null when built from a CMS object, in which case getBytes
	 * re-encodes instead.
	 */
	private byte[] pkcs7Bytes;

	/**
	 * Cache filled by getCertificates; null means not yet built, an empty array means the CMS has
	 * no certificate set.
	 */
	private IX509PublicKeyCertificate[] certificates;

	public PKCS7Signature(byte[] pkcs7Bytes) throws IOException {
		super();
		assert pkcs7Bytes != null;
		this.pkcs7Bytes = pkcs7Bytes;
		// Parsing happens once here; every getter afterwards works on the resulting object.
		cms = (CMS) CMS.FACTORY.create(pkcs7Bytes);
	}

	public PKCS7Signature(CMS cms) {
		super();
		assert cms != null;
		this.cms = cms;
	}

	/**
	 * Returns an empty list when the signer has no signed attributes or no attribute-certificates
	 * attribute. Null members are skipped, so the result can be shorter than the attribute's list,
	 * and a failure converting any one certificate aborts the whole call.
	 */
	public List<IX509AttributeCertificate> getAttributeCertificates(int signerInfoId)
			throws CertificateException, IOException {
		List<IX509AttributeCertificate> theResult = null;
		SignedAttributes signedAttrs = getSignerInfo(signerInfoId)
				.getSignedAttrs();
		if (signedAttrs == null) {
			return Collections.emptyList();
		}
		AttributeAttributeCertificates attrAttrCerts = signedAttrs
				.getAttributeCertificates();
		if (attrAttrCerts == null) {
			return Collections.emptyList();
		}
		List<AttributeCertificate> ass = attrAttrCerts
				.getAttributeCertificates();
		theResult = new ArrayList<IX509AttributeCertificate>(ass.size());
		for (AttributeCertificate assi : ass) {
			if (assi != null) {
				theResult.add(toX509Cert(assi));
			}
		}
		return theResult;
	}

	/**
	 * Pairs the message-digest attribute value with the name resolved from the signer's digest
	 * algorithm OID; returns null when signed attributes or that attribute are missing.
	 */
	public IDigest getAttrMessageDigest(int signerInfoId) {
		SignedAttributes signedAttrs = getSignerInfo(signerInfoId)
				.getSignedAttrs();
		if (signedAttrs == null) {
			return null;
		}
		AttributeMessageDigest digestAttr = signedAttrs
				.getMessageDigestAttribut();
		if (digestAttr == null) {
			return null;
		}
		String digestName = OIDTools
				.getDigestAlgorithmName(getDigestAlgorithmOID(signerInfoId));
		return DigestEnvironment.get().createDigest(digestName,
				digestAttr.getMessageDigest());
	}

	/**
	 * Returns the original input when present; otherwise DER-encodes the CMS on every call and
	 * returns null if encoding fails, so callers must handle null.
	 */
	public byte[] getBytes() {
		if (pkcs7Bytes == null) {
			try {
				return getCMS().derEncoded();
			} catch (IOException e) {
				return null;
			}
		}
		return pkcs7Bytes;
	}

	/**
	 * Builds the array lazily, skipping null set members; the cached array itself is returned, so
	 * callers share it. If a conversion throws, nothing is cached and the next call starts over.
	 */
	public IX509PublicKeyCertificate[] getCertificates()
			throws CertificateException, IOException {
		if (certificates != null) {
			return certificates;
		}
		List<IX509PublicKeyCertificate> cert = new ArrayList<IX509PublicKeyCertificate>();
		CertificateSet certs = getCMS().getSignedData().getCertificates();
		if (certs == null) {
			certificates = new IX509PublicKeyCertificate[0];
		} else {
			for (int i = 0; i < certs.size(); i++) {
				Certificate asn1Cert = certs.get(i);
				if (asn1Cert != null) {
					cert.add(toX509Cert(asn1Cert));
				}
			}
			certificates = cert
					.toArray(new IX509PublicKeyCertificate[cert.size()]);
		}
		return certificates;
	}

	public CMS getCMS() {
		return cms;
	}

	/**
	 * Returns the identifier from the content-type signed attribute, or null when the signed
	 * attributes, the attribute or its value are missing.
	 */
	public String getContentType(int signerInfoId) {
		SignedAttributes signedAttrs = getSignerInfo(signerInfoId)
				.getSignedAttrs();
		if (signedAttrs == null) {
			return null;
		}
		AttributeContentType attrContentType = signedAttrs.getContentType();
		if (attrContentType == null) {
			return null;
		}
		ContentType contentType = attrContentType.getContentType();
		if (contentType == null) {
			return null;
		}
		return contentType.getIdenifier();
	}

	public String getDigestAlgorithmOID(int signerInfoId) {
		return getSignerInfo(signerInfoId).getDigestAlgorithm().getAlgorithm();
	}

	/**
	 * Throws NoSuchAlgorithmException carrying the OID when OIDTools yields no name for it, so
	 * callers get a checked failure instead of a null name.
	 */
	public IDigester getDigester(int signerInfoId)
			throws NoSuchAlgorithmException {
		String digestAlgorithmOID = getDigestAlgorithmOID(signerInfoId);
		String digestAlgorithmName = OIDTools
				.getDigestAlgorithmName(digestAlgorithmOID);
		if (digestAlgorithmName == null) {
			throw new NoSuchAlgorithmException(digestAlgorithmOID);
		}
		return DigestEnvironment.get().createDigester(digestAlgorithmName);
	}

	/**
	 * Works like getAttrMessageDigest but on a SignerInfo given directly rather than by index.
	 */
	public IDigest getMessageDigest(SignerInfo signerInfo) {
		AttributeMessageDigest digestAttr = signerInfo.getSignedAttrs()
				.getMessageDigestAttribut();
		if (digestAttr == null) {
			return null;
		}
		// resolve the name of the digest algorithm
		String algName = OIDTools.getDigestAlgorithmName(signerInfo
				.getDigestAlgorithm().getAlgorithm());
		return DigestEnvironment.get().createDigest(algName,
				digestAttr.getMessageDigest());
	}

	public String getSignatureAlgorithm(int signerInfoId) {
		return getSignerInfo(signerInfoId).getSignatureAlgorithm()
				.getAlgorithm();
	}

	public byte[] getSignatureBytes(int signerInfoId) {
		return getSignerInfo(signerInfoId).getSignature().getBytes();
	}

	public SignedAttributes getSignedAttributes(int signerInfoId) {
		SignedAttributes signedAttributes = getSignerInfo(signerInfoId)
				.getSignedAttrs();
		return signedAttributes;
	}

	/**
	 * A null result means the SignedData carries no encapsulated content; hasSignedContent and the
	 * container's detached check rely on that.
	 */
	public byte[] getSignedContent() {
		return getCMS().getSignedData().getEncapContentInfo().getContent();
	}

	/**
	 * Finds the certificate matching the signer identifier in the embedded set; returns null when
	 * there is no set or no match. An IllegalArgumentException from the lookup is rethrown as
	 * CertificateException so callers only see the declared exceptions.
	 */
	public IX509PublicKeyCertificate getSignerCertificate(int signerInfoId)
			throws CertificateException, IOException {
		IX509PublicKeyCertificate cert = null;
		SignerIdentifier sid = getSignerInfo(signerInfoId).getSid();
		CertificateSet certs = getCMS().getSignedData().getCertificates();
		if (certs == null) {
			return null;
		}
		Certificate asn1Cert;
		try {
			asn1Cert = certs.getCertificate(sid);
		} catch (IllegalArgumentException e) {
			throw new CertificateException("error parsing certificate"); //$NON-NLS-1$
		}
		if (asn1Cert == null) {
			return null;
		}
		cert = toX509Cert(asn1Cert);
		return cert;
	}

	/**
	 * Central lookup used by all per-signer methods; the index is zero-based and must be below
	 * getSignerInfosSize.
	 */
	public SignerInfo getSignerInfo(int signerInfoId) {
		return getCMS().getSignedData().getSignerInfos().get(signerInfoId);
	}

	public int getSignerInfosSize() {
		return getCMS().getSignedData().getSignerInfos().size();
	}

	public UnsignedAttributes getUnsignedAttributes(int signerInfoId) {
		return getSignerInfo(signerInfoId).getUnsignedAttrs();
	}

	public boolean hasSignedContent() {
		return getSignedContent() != null;
	}

	/**
	 * Round-trips through DER so the factory builds its own attribute certificate object from the
	 * ASN.1 structure.
	 */
	private IX509AttributeCertificate toX509Cert(AttributeCertificate certObj)
			throws IOException, CertificateException {
		ByteArrayInputStream bin = new ByteArrayInputStream(
				certObj.derEncoded());
		IX509AttributeCertificate cert = X509CertificateFactory.get()
				.createAttributeCertificate(bin);
		return cert;
	}

	/**
	 * Same DER round trip for public key certificates.
	 */
	private IX509PublicKeyCertificate toX509Cert(Certificate certObj)
			throws IOException, CertificateException {
		ByteArrayInputStream bin = new ByteArrayInputStream(
				certObj.derEncoded());
		IX509PublicKeyCertificate cert = X509CertificateFactory.get()
				.createPublicKeyCertificate(bin);
		return cert;
	}

}
