package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.DigestAlgorithmIdentifier;
import de.obvara.asn1.cms.DigestAlgorithmIdentifiers;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.cms.SignatureAlgorithmIdentifier;
import de.obvara.asn1.cms.SignatureValue;
import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignedData;
import de.obvara.asn1.cms.SignerIdentifier;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.SignerInfos;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.Certificate;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerException;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A factory to produce CMS containers, optionally with encapsulated data.
 * 
 */
public class PKCS7Signer {
	private static final Logger Log = PACKAGE.Log;

	private final IDigester digester;
	private final ISigner digestSigner;

	/**
	 * Defaults to false: the content stays detached and only its digest is signed.
	 */
	private boolean includeDocument = false;

	private List<IAttributeProvider> signedAttributeProviders;

	private List<IAttributeProvider> unsignedAttributeProviders;

	private long documentStreamSize;

	/**
	 * Construction of a factory generating {@link PKCS7SignatureContainer}
	 * instances.
	 * 
	 * @param digester
	 *            The {@link IDigester} to be used to create the correct
	 *            signature data.
	 * @param digestSigner
	 *            The {@link ISigner} responsible for encrypting the
	 *            digest/creating the signature value.
	 */
	public PKCS7Signer(IDigester digester, ISigner digestSigner) {
		this.digester = digester;
		this.digestSigner = digestSigner;
		// A negative value means the size is unknown.
		documentStreamSize = -1;
	}

	/**
	 * Providers keep the order in which they were added, and that order becomes the order of the
	 * attributes.
	 */
	public void addAttributeProvider(IAttributeProvider attributeProvider) {
		if (attributeProvider.isToBeSigned()) {
			addSignedAttributeProviders(attributeProvider);
		} else {
			addUnsignedAttributeProviders(attributeProvider);
		}
	}

	private void addSignedAttributeProviders(IAttributeProvider attributeProvider) {
		if (signedAttributeProviders == null) {
			signedAttributeProviders = new ArrayList<IAttributeProvider>();
		}
		signedAttributeProviders.add(attributeProvider);
	}

	private void addUnsignedAttributeProviders(IAttributeProvider attributeProvider) {
		if (unsignedAttributeProviders == null) {
			unsignedAttributeProviders = new ArrayList<IAttributeProvider>();
		}
		unsignedAttributeProviders.add(attributeProvider);
	}

	/**
	 * Add the attributes of the unsigned attribute providers to each signer
	 * info of the cms data.
	 * 
	 * @throws SignerException
	 */
	private void addUnsignedAttributes(CMS cms, IDigest digest) throws SignerException,
			IOException {
		if (getUnsignedAttributeProviders() == null) {
			return;
		}
		SignerInfos signerInfos = cms.getSignedData().getSignerInfos();
		for (int i = 0; i < signerInfos.size(); i++) {
			SignerInfo si = signerInfos.get(i);
			UnsignedAttributes unsignedAttributes = si.getUnsignedAttrs();
			if (unsignedAttributes == null) {
				unsignedAttributes = new UnsignedAttributes();
				si.setUnsignedAttrs(unsignedAttributes);
			}
			for (IAttributeProvider attributeProvider : getUnsignedAttributeProviders()) {
				Attribute attr = attributeProvider.getAttribute(cms, si, digest);
				if (attr != null) {
					unsignedAttributes.add(attr);
				}
			}
		}
	}

	/**
	 * Retrieve the signed cms data from the digest signer.
	 * 
	 * @return The encoded PKCS7 data structure
	 * @throws SignerException
	 */
	private CMS basicSign(IDigest digest) throws SignerException, IOException {
		// A basic signer only produces a raw signature value, so the CMS is built here. Any other
		// signer returns a complete CMS from the encoded digest, which leaves no place to put
		// signed attributes.
		if (getDigestSigner().isBasic()) {
			return signPkcs1based(digest);
		}
		if (getSignedAttributeProviders() != null) {
			throw new IllegalArgumentException("provided IDigestSigner doesn't support signed attributes");
		}
		// The digest is encoded by DigestEnvironment before the signer sees it.
		byte[] data = DigestEnvironment.get().encode(digest);
		byte[] pubkeySignature = signEncodedDigest(data);
		return (CMS) CMS.FACTORY.create(pubkeySignature);
	}

	/**
	 * The signature value of the digest signer for the encoded digest, waiting for the signer.
	 */
	private byte[] signEncodedDigest(byte[] encodedDigest) throws SignerException {
		try {
			return getDigestSigner().sign(ToBeSignedData.create(encodedDigest)).get()
					.getEncodedSignature();
		} catch (ExecutionException e) {
			throw new SignerException(e.getCause());
		} catch (InterruptedException | IOException e) {
			throw new SignerException(e);
		}
	}

	/**
	 * @return The estimated encoded size of the CMS container
	 */
	public int getApproximatedContainerSize() {
		return getDigestSigner().getApproximatedContainerSize();
	}

	public List<IAttributeProvider> getAttributeProviders() {
		// Lists signed providers first, then unsigned ones. The result is a new list, so changing
		// it does not affect this signer.
		List<IAttributeProvider> result = new ArrayList<IAttributeProvider>();
		if (getSignedAttributeProviders() != null) {
			result.addAll(getSignedAttributeProviders());
		}
		if (getUnsignedAttributeProviders() != null) {
			result.addAll(getUnsignedAttributeProviders());
		}
		return result;
	}

	/**
	 * @return The {@link IDigester} used for creating the content digest, NOT
	 *         the CMS digest!
	 */
	private IDigester getDigester() {
		return digester;
	}

	private ISigner getDigestSigner() {
		return digestSigner;
	}

	/**
	 * @return The initially set stream size of the document to sign. A negative
	 *         size means unknown size.
	 */
	public long getDocumentStreamSize() {
		return documentStreamSize;
	}

	/**
	 * @return The name of the encryption algorithm used/to be used.
	 */
	public String getEncryptionAlgorithm() {
		return digestSigner.getEncryptionAlgorithmName();
	}

	private List<IAttributeProvider> getSignedAttributeProviders() {
		return signedAttributeProviders;
	}

	private List<IAttributeProvider> getUnsignedAttributeProviders() {
		return unsignedAttributeProviders;
	}

	/**
	 * @return Return <code>true</code> when the inputstream document to sign
	 *         shall be included in the CMS data structure.
	 */
	public boolean isIncludeDocument() {
		return includeDocument;
	}

	/**
	 * Recode certificate to be sure that it is in the java-class.
	 * 
	 */
	private Certificate recodeCertificate(IX509PublicKeyCertificate certificate) throws IOException {
		try {
			// Converts through the DER encoding into this library's ASN.1 certificate class. An
			// encoding failure becomes an IOException that names the certificate subject.
			return (Certificate) Certificate.FACTORY.create(certificate.getEncoded());
		} catch (CertificateEncodingException e) {
			IOException newE = new IOException("Failed recoding certificate ("
					+ certificate.getSubjectX500Principal().getName() + "):"
					+ e.getLocalizedMessage());
			newE.initCause(e);
			throw newE;
		}
	}

	public void removeAttributeProvider(IAttributeProvider attributeProvider) {
		if (attributeProvider.isToBeSigned()) {
			removeSignedAttributeProvider(attributeProvider);
		} else {
			removeUnsignedAttributeProvider(attributeProvider);
		}
	}

	private void removeSignedAttributeProvider(IAttributeProvider attributeProvider) {
		if (signedAttributeProviders == null) {
			return;
		}
		signedAttributeProviders.remove(attributeProvider);
	}

	private void removeUnsignedAttributeProvider(IAttributeProvider attributeProvider) {
		if (unsignedAttributeProviders == null) {
			return;
		}
		unsignedAttributeProviders.remove(attributeProvider);
	}

	/**
	 * If you know your prospective content in advance you can set the size of
	 * the document stream before you sign. That allows the digest implementation
	 * to choose a suitable buffer size.
	 * 
	 * Use a negative size to indicate the size is unknown in advance.
	 * 
	 * @param size
	 *            The size that will be used in further sign operations
	 */
	public void setDocumentStreamSize(long size) {
		this.documentStreamSize = size;
	}

	/**
	 * Set the <code>includeDocument</code> flag.
	 * 
	 * @param includeDocument
	 *            <code>true</code> if the inputstream to sign shall be included
	 *            in the CMS data structure
	 */
	public void setIncludeDocument(boolean includeDocument) {
		this.includeDocument = includeDocument;
	}

	/**
	 * Generate a new CMS {@link PKCS7SignatureContainer} for the document.
	 * 
	 * @param documentStream
	 *            The {@link InputStream} of the document to sign
	 * 
	 * @return A new {@link PKCS7SignatureContainer}
	 * 
	 * @throws SignerException
	 *             If the underlying security implementation cannot generate the
	 *             PKCS#1 signature value.
	 */
	public PKCS7SignatureContainer sign(InputStream documentStream) throws SignerException,
			IOException {
		try {
			IDigest digestResult;
			byte[] buffer = null;
			// Including the document holds the whole stream in memory, because the bytes are
			// needed both for the digest and as encapsulated content.
			if (includeDocument) {
				ByteArrayOutputStream documentBuffer = new ByteArrayOutputStream();
				StreamTools.copyStream(documentStream, false, documentBuffer, true);
				buffer = documentBuffer.toByteArray();
				digestResult = getDigester().digest(buffer);
			} else {
				// Without inclusion, the stream is digested in chunks, with the buffer size
				// derived from the document stream size.
				int bufferSize = DigestTools.suggestBufferSize(getDocumentStreamSize());
				digestResult = DigestTools.digest(getDigester(), documentStream, bufferSize);
			}
			CMS cms = basicSign(digestResult);
			// The content is attached after signing. The message-digest attribute already covers
			// it, so the signature stays valid.
			if (includeDocument) {
				cms.getSignedData().getEncapContentInfo().setContent(buffer);
			}
			// Unsigned attributes come last because they lie outside the signature and may read
			// the finished signer info.
			addUnsignedAttributes(cms, digestResult);
			return new PKCS7SignatureContainer(cms);
		} finally {
		}
	}

	/*
	 * build the cms structure using a digestSigner that only creates the
	 * signature value
	 */
	private CMS signPkcs1based(IDigest digestResult) throws SignerException, IOException {

		IX509PublicKeyCertificate[] certChain = getDigestSigner().getCertificatePath();
		// The signer certificate must be at index 0. The rest of the path is optional.
		if ((certChain == null) || (certChain.length == 0)) {
			throw new IllegalArgumentException("DigestSigner must provide at least the signer certificate");
		}

		// signer certificate and the rest of the chain
		Certificate signerCertificate = recodeCertificate(certChain[0]);
		List<Certificate> restCertificates = new ArrayList<Certificate>(certChain.length - 1);
		// A chain certificate that fails to recode is logged and left out. Only the signer
		// certificate is mandatory.
		for (int i = 1; i < certChain.length; i++) {
			try {
				restCertificates.add(recodeCertificate(certChain[i]));
			} catch (IOException e) {
				Log.log(Level.WARNING, e.getLocalizedMessage(), e);
			}
		}

		// generate an empty set of cms objects
		CMS cms = new CMS();
		SignedData signedData = SignedData.FACTORY.createNew();
		cms.setSignedData(signedData);
		// DigestAlgorithmIdentifiers
		DigestAlgorithmIdentifiers digestAlgorithmIdentifiers = new DigestAlgorithmIdentifiers();
		signedData.setDigestAlgorithms(digestAlgorithmIdentifiers);
		// the digester's (canonical) name in the form OIDTools knows, e.g. SHA-256 as SHA256
		String digestAlgoName = OIDTools.getDigestAlgorithmName(
				DigestAlgorithm.lookupAlgorithmCanonical(getDigester().getAlgorithmName()).getOid());
		String digestAlgoOID = OIDTools.getDigestAlgorithmOID(digestAlgoName);
		DigestAlgorithmIdentifier digestAlgorithmIdentifier = new DigestAlgorithmIdentifier(
				digestAlgoOID);
		digestAlgorithmIdentifiers.add(digestAlgorithmIdentifier);
		// EncapsulatedContentInfo
		EncapsulatedContentInfo content = new EncapsulatedContentInfo();
		signedData.setEncapContentInfo(content);
		content.setContentTypeData();
		// certificates
		CertificateSet certificateSet = new CertificateSet();
		signedData.setCertificates(certificateSet);
		// Puts the signer certificate first, then the rest in the order the signer gave them.
		certificateSet.add(signerCertificate);
		certificateSet.addAll(restCertificates);
		// signerInfos
		SignerInfos signerInfos = SignerInfos.FACTORY.createNew();
		signedData.setSignerInfos(signerInfos);

		SignerInfo signerInfo = SignerInfo.FACTORY.createNew();
		signerInfos.add(signerInfo);
		SignerIdentifier signerIdentifier = SignerIdentifier.FACTORY.createNew();
		signerIdentifier.setIssuerAndSerialNumber(signerCertificate.getIssuerAndSerialNumber());
		signerInfo.setSid(signerIdentifier);
		signerInfo.setDigestAlgorithm(digestAlgorithmIdentifier);

		// Combines the public key algorithm of the signer certificate with the digest name, so the
		// declared signature algorithm matches both the key and the digester.
		String encryptionAlgoOID = OIDTools.getSignatureAlgorithmOID(certChain[0].getPublicKey().getAlgorithm(), digestAlgoName);
		signerInfo.setSignatureAlgorithm(new SignatureAlgorithmIdentifier(encryptionAlgoOID));
		
		SignedAttributes signedAttributes = new SignedAttributes();
		signerInfo.setSignedAttrs(signedAttributes);
		
		// These defaults are appended to a copy of the signed providers for this call only, so
		// the list used by the loop is never null. The content type provider reads the content
		// type that was set above.
		List<IAttributeProvider> signedProviders = new ArrayList<IAttributeProvider>();
		if (getSignedAttributeProviders() != null) {
			signedProviders.addAll(getSignedAttributeProviders());
		}
		signedProviders.add(new AttributeMessageDigestProvider());
		signedProviders.add(new AttributeContentTypeProvider());
		signedProviders.add(new AttributeSigningTimeProvider());
		signedProviders.add(new AttributeSignerCertificateProvider());
		for (IAttributeProvider attributeProvider : signedProviders) {
			Attribute attr = attributeProvider.getAttribute(cms, signerInfo, digestResult);
			if (attr != null) {
				signedAttributes.add(attr);
			}
		}

		// The version depends on the sid and the attributes, so it is set only after both are in
		// place.
		signerInfo.setVersionAccordingToContent();

		// The signature covers the DER SET encoding of the signed attributes, not the document
		// itself. The document is bound through the message-digest attribute, and the same
		// digester is used for both.
		byte[] signedAttributesBytes = signedAttributes.derSetEncoded();
		IDigest digest = getDigester().digest(signedAttributesBytes);
		byte[] encodedDigest = DigestEnvironment.get().encode(digest);
		byte[] pubkeySignature = signEncodedDigest(encodedDigest);
		SignatureValue signatureValue = new SignatureValue(pubkeySignature);
		signerInfo.setSignature(signatureValue);

		// Runs last because the SignedData version depends on the finished certificates and signer
		// infos.
		signedData.setVersionAccordingToContent();
		return cms;

	}
}
