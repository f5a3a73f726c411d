/*
 * Presents one BouncyCastle SignerInformation of a CMSSignatureContainer as an ISignatureEntry.
 * Algorithms are derived from the signer's OIDs, certificates come from the certificate store of
 * the container's SignedData, and signed and unsigned attributes are wrapped in attribute maps.
 * Generic get, set and remove attribute calls are passed to the container, so all entries of one
 * container share that storage. Each entry keeps its container, its signer info and its position,
 * all fixed when the container creates it.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.method.cms.validation.CMSSignatureEntryValidator;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.Selector;

/**
 * One signer info of a {@link CMSSignatureContainer}.
 */
public class CMSSignatureEntry implements ISignatureEntry, IAdapterSupport {

	private final CMSSignatureContainer signatureContainer;

	private final SignerInformation signer;

	/**
	 * Position among the signer infos, as counted by the container while it builds its entries; it
	 * is read only by getIndex and toString.
	 */
	private final int index;

	protected CMSSignatureEntry(CMSSignatureContainer signatureContainer, SignerInformation signer, int index) {
		super();
		this.signatureContainer = signatureContainer;
		this.signer = signer;
		this.index = index;
	}

	/**
	 * All certificates of the container except the signer certificate.
	 */
	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() throws CertificateException, IOException {
		// If the container does not hold the signer certificate this is null, no holder equals
		// null, and so every certificate of the container is returned.
		X509CertificateHolder signerHolder = getSignerCertificateHolder();
		List<IX509PublicKeyCertificate> result = new ArrayList<>();
		// A null selector makes the BouncyCastle store return all of its certificates.
		for (X509CertificateHolder holder : getCertificateHolders(null)) {
			if (!holder.equals(signerHolder)) {
				result.add(toCertificate(holder));
			}
		}
		return result;
	}

	/**
	 * The validator of this signer info.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ISignatureEntryValidator.class) {
			// A new validator is made on each call; any other requested class gives null.
			return (T) new CMSSignatureEntryValidator();
		}
		return null;
	}

	@Override
	public Object getAttribute(Object key) {
		return signatureContainer.getAttribute(key);
	}

	@SuppressWarnings("unchecked")
	protected Collection<X509CertificateHolder> getCertificateHolders(Selector<X509CertificateHolder> selector)
			throws IOException {
		// These are the certificates of the whole SignedData, not of this signer alone; the
		// container parses the structure on first use and throws IOException if it is not
		// SignedData.
		return signatureContainer.getCMSSignedData().getCertificates().getMatches(selector);
	}

	@Override
	public String getContentType() {
		return signatureContainer.getContentType();
	}

	@Override
	public Date getCreationDate() {
		return getSigningTime();
	}

	@Override
	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		// An unknown digest OID maps to ALG_UNKNOWN, so this method always returns a spec, while
		// getSignatureAlgorithmSpec can return null.
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(signer.getDigestAlgOID());
		if (algorithm == null) {
			algorithm = DigestAlgorithm.ALG_UNKNOWN;
		}
		return new AlgorithmSpec<>(algorithm);
	}

	@Override
	public SignerInformation getImpl() {
		return signer;
	}

	/**
	 * The position of the signer info in the container.
	 */
	public int getIndex() {
		return index;
	}

	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		String oid = signer.getEncryptionAlgOID();
		String digestName = getHashAlgorithmSpec().getAlgorithm().getName();
		SignatureAlgorithm algorithm = null;
		AlgorithmParameterSpec parameterSpec = null;
		// rsaEncryption and id_ecPublicKey name only the key type, so the signature algorithm OID
		// is built from the key type and the digest name, e.g. an RSA key with a SHA-256 digest is
		// looked up as the RSA-with-SHA-256 OID that createOID returns.
		if (PKCSObjectIdentifiers.rsaEncryption.getId().equals(oid)) {
			algorithm = SignatureAlgorithm.lookupAlgorithm(SignatureAlgorithm.createOID("RSA", digestName, null));
		} else if (X9ObjectIdentifiers.id_ecPublicKey.getId().equals(oid)) {
			algorithm = SignatureAlgorithm.lookupAlgorithm(SignatureAlgorithm.createOID("ECDSA", digestName, null));
		} else {
			// Any other OID is taken as a full signature algorithm OID; for RSASSA-PSS with
			// parameters present, they are also converted to a PSSParameterSpec.
			algorithm = SignatureAlgorithm.lookupAlgorithm(oid);
			if (PKCSObjectIdentifiers.id_RSASSA_PSS.getId().equals(oid) && signer.getEncryptionAlgParams() != null) {
				parameterSpec = toPSSParameterSpec(RSASSAPSSparams.getInstance(signer.getEncryptionAlgParams()));
			}
		}
		// No known algorithm means no spec at all, not an unknown one.
		if (algorithm == null) {
			return null;
		}
		return new AlgorithmSpec<>(algorithm, parameterSpec);
	}

	@Override
	public CMSSignatureContainer getSignatureContainer() {
		return signatureContainer;
	}

	@Override
	public byte[] getSignatureEncoded() {
		return signer.getSignature();
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		// In BouncyCastle terms, authenticated attributes are the signed attributes.
		return toAttributeMap(signer.toASN1Structure().getAuthenticatedAttributes());
	}

	/**
	 * The certificate matching the signer id, or <code>null</code> if the container does not hold it.
	 */
	@Override
	public IX509PublicKeyCertificate getSignerCertificate() throws CertificateException, IOException {
		X509CertificateHolder holder = getSignerCertificateHolder();
		return holder == null ? null : toCertificate(holder);
	}

	@SuppressWarnings("unchecked")
	protected X509CertificateHolder getSignerCertificateHolder() throws IOException {
		// The signer id acts as a selector on issuer and serial number or on subject key
		// identifier; when several certificates match, the first is taken.
		Collection<X509CertificateHolder> matches = getCertificateHolders(signer.getSID());
		return matches.isEmpty() ? null : matches.iterator().next();
	}

	/**
	 * The claimed signing time (signed attribute), or <code>null</code>.
	 */
	@Override
	public Date getSigningTime() {
		// A signing time attribute that cannot be decoded counts as absent.
		try {
			ISigningTimeAttribute attribute = (ISigningTimeAttribute) getSignedAttributes()
					.get(ISigningTimeAttribute.OID);
			return attribute == null ? null : attribute.getTime();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The input of a signature timestamp: the signature value.
	 */
	@Override
	public byte[] getTimestampInput() {
		// This is the raw signature value rather than the encoded SignerInfo, as a CAdES signature
		// timestamp covers the value of the signature field.
		return signer.getSignature();
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return toAttributeMap(signer.toASN1Structure().getUnauthenticatedAttributes());
	}

	@Override
	public Object removeAttribute(Object key) {
		return signatureContainer.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return signatureContainer.setAttribute(key, value);
	}

	protected IAttributeMap toAttributeMap(ASN1Set attributes) {
		// A missing attribute set gives the shared empty map instead of null.
		if (attributes == null) {
			return EmptyAttributeMap.INSTANCE;
		}
		return new AttributeMap(attributes);
	}

	protected IX509PublicKeyCertificate toCertificate(X509CertificateHolder holder)
			throws CertificateException, IOException {
		// The certificate is rebuilt from the holder's DER encoding through the project's
		// certificate factory.
		return X509CertificateFactory.get().createPublicKeyCertificate(new ByteArrayInputStream(holder.getEncoded()));
	}

	protected static PSSParameterSpec toPSSParameterSpec(RSASSAPSSparams params) {
		String digestName = digestName(params.getHashAlgorithm());
		// The mask generation parameters are read as the AlgorithmIdentifier of the MGF1 hash;
		// with BouncyCastle defaults, an empty parameter sequence means SHA-1 for both hashes,
		// salt length 20 and trailer field 1.
		AlgorithmIdentifier mgfHash = AlgorithmIdentifier.getInstance(params.getMaskGenAlgorithm().getParameters());
		return new PSSParameterSpec(digestName, "MGF1", new MGF1ParameterSpec(digestName(mgfHash)),
				params.getSaltLength().intValue(), params.getTrailerField().intValue());
	}

	private static String digestName(AlgorithmIdentifier algorithm) {
		String oid = algorithm.getAlgorithm().getId();
		// An unknown digest keeps its dotted OID as its name, and that string is what ends up in
		// the PSSParameterSpec.
		DigestAlgorithm digest = DigestAlgorithm.lookupAlgorithmCanonical(oid);
		return digest == null ? oid : digest.getName();
	}

	@Override
	public String toString() {
		return "CMS signature entry " + index;
	}
}
