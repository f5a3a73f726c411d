/*
 * Builds a CMS SignedData container for a preset content digest. run() gets a CMS from basicSign,
 * which either assembles the SignedData around the signer's raw signature value or parses a
 * complete CMS returned by the signer. It then embeds any content, adds unsigned attributes, wraps
 * the result in a CMSSignatureContainer and applies the post processors to each entry. Signer,
 * digest, content type and content are set first through setters and read during run().
 * signatureData is filled only inside the signing callback. Attribute encoders are sorted into
 * signed and unsigned lists, both created lazily.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.DigestAlgorithmIdentifiers;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.cms.SignatureValue;
import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignedData;
import de.obvara.asn1.cms.SignerIdentifier;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.SignerInfos;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.RSASSAPSSParams;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.Certificate;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.cms.attribute.encoder.ContentTypeEncoder;
import de.obvara.security.method.cms.attribute.encoder.IAttributeEncoder;
import de.obvara.security.method.cms.attribute.encoder.MessageDigestEncoder;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Build a {@link CMS} signature container for a content digest using an
 * {@link ISigner}.
 * <p>
 * A "basic" signer only creates the raw signature value, the CMS structure
 * (including signed attributes) is built here. Any other signer is expected
 * to return a complete CMS structure itself.
 * <p>
 * After signing, unsigned attributes are added and the registered post
 * processors are applied to each signature entry.
 */
public class CMSSignatureContainerBuilder implements ICMSSignatureContainerBuilder {


    /**
     * Turns the "hash" argument into a digest through DigestTools.createDigest; which argument
     * values are accepted depends on that method.
     */
    public static IDigest getDigest(IArgs args) throws IOException {
        return DigestTools.createDigest(args.get("hash"));
    }

    /**
     * A factory instance in "format" (or in defaultValue when "format" is absent) is returned as
     * is. Any other value is converted to a string id and looked up first as a builder factory
     * tagged format=id, then as a factory named by the id. If neither lookup succeeds, an
     * ObjectCreationException names the id, and conversion failures are wrapped the same way.
     */
    public static IFactory<ICMSSignatureContainerBuilder> getFactory(
            IArgs args,
            Object defaultValue) throws ObjectCreationException {
        Object format = args.get("format");
        if (format == null) {
            // no explicit factory: use the configured default factory
            format = defaultValue;
        }
        if (format instanceof IFactory) {
            return (IFactory<ICMSSignatureContainerBuilder>) format;
        }
        try {
            String formatId = (String) ConverterRegistry.get().convert(format, String.class);
            IFactory<ICMSSignatureContainerBuilder> factory = FactoryTools.lookupFactoryFor(
                    ICMSSignatureContainerBuilder.class,
                    ListTools.with(new Tag("format", formatId)));
            if (factory == null) {
                factory = FactoryTools.lookupFactory(formatId, null);
            }
            if (factory == null) {
                throw new ObjectCreationException("Invalid PKCS7 signature format: " + formatId);
            }
            return factory;
        } catch (ConversionException e) {
            throw new ObjectCreationException(e);
        }
    }

    private static final ILogger Log = PACKAGE.Log;

    /**
     * The signer's isBasic() flag decides whether the CMS structure is built here or taken from
     * the signer's output.
     */
    private ISigner signer;

    /**
     * Stays null until the first signed provider is added; useSignedAttributes treats null and an
     * empty list alike as "no signed attributes".
     */
    private List<IAttributeEncoder> signedAttributeProviders;

    /**
     * While this is null, addUnsignedAttributes returns at once; an empty list still creates empty
     * unsigned attribute sets.
     */
    private List<IAttributeEncoder> unsignedAttributeProviders;

    /**
     * Read only on the basic path; a signer that returns a full CMS decides certificate inclusion
     * itself.
     */
    private boolean includeCertificates = true;

    /**
     * Applied in insertion order to every container entry; getPostProcessors hands out a copy.
     */
    private final List<ISignatureContainerEntryProcessor> postProcessors = new ArrayList<>();

    /**
     * The digest of the content to be signed.
     */
    private IDigest digest;

    /**
     * Written inside the signing callback, so it stays null until the signer's conversation
     * delivers a result.
     */
    private ISignatureData signatureData;

    /**
     * Its bytes are embedded after signing; the digest is not recomputed from it, so it must match
     * the digest set beforehand.
     */
    private ILocator content;

    /**
     * Null makes the basic path mark the encapsulated content as plain data.
     */
    private String contentType;

    public CMSSignatureContainerBuilder() {
        super();
    }

    @Override
    public void addAttributeProvider(IAttributeEncoder attrProvider) {
        // isToBeSigned picks the list at add time, and removeAttributeProvider checks the same
        // flag to find the provider again.
        if (attrProvider.isToBeSigned()) {
            addSignedAttributeProvider(attrProvider);
        } else {
            addUnsignedAttributeProvider(attrProvider);
        }
    }

    @Override
    public void addPostProcessor(ISignatureContainerEntryProcessor processor) {
        postProcessors.add(processor);
    }

    private void addSignedAttributeProvider(IAttributeEncoder attrProvider) {
        if (signedAttributeProviders == null) {
            signedAttributeProviders = new ArrayList<>();
        }
        signedAttributeProviders.add(attrProvider);
    }

    private void addUnsignedAttributeProvider(IAttributeEncoder attrProvider) {
        if (unsignedAttributeProviders == null) {
            unsignedAttributeProviders = new ArrayList<>();
        }
        unsignedAttributeProviders.add(attrProvider);
    }

    /**
     * Add the unsigned attributes to the CMS object.
     *
     * @param cms
     *            The cms object to add the attributes to.
     */
    private void addUnsignedAttributes(CMS cms, IDigest documentDigest)
            throws IOException {
        // With no unsigned provider ever added, the CMS is left untouched.
        if (getUnsignedAttributeProviders() == null) {
            return;
        }

        SignerInfos signerInfos = cms.getSignedData().getSignerInfos();
        // Every SignerInfo gets its own pass over all unsigned providers, so a signer-returned CMS
        // with several signers receives attributes on each.
        for (int i = 0; i < signerInfos.size(); i++) {
            SignerInfo signerInfo = signerInfos.get(i);
            UnsignedAttributes unsignedAttrs = signerInfo.getUnsignedAttrs();
            // The set is created and attached before any provider runs, so a SignerInfo can end
            // with an empty set when every provider returns null.
            if (unsignedAttrs == null) {
                unsignedAttrs = UnsignedAttributes.FACTORY.createNew();
                signerInfo.setUnsignedAttrs(unsignedAttrs);
            }
            for (IAttributeEncoder provider : getUnsignedAttributeProviders()) {
                Attribute attr = provider.getAttribute(this, cms, signerInfo);
                if (attr != null) {
                    unsignedAttrs.add(attr);
                }
            }
        }
    }

    /**
     * Sign the content digest and create the CMS structure.
     *
     * @param documentDigest
     *            The digest over the content.
     * @return The result as a (async) {@link IConversation}
     */
    protected IConversation basicSign(IDigest documentDigest, String contentTypeId) {
        if (getSigner().isBasic()) {
            // the signer only creates the signature value, the CMS structure is built here
            return basicSignPkcs1Based(documentDigest, contentTypeId);
        }
        // the signer creates the complete CMS structure itself
        return basicSignPkcs7Based(documentDigest);
    }

    /**
     * Builds the SignedData right away from the signer's certificate path. The signature value,
     * signature algorithm and versions are filled in later, in the callback, once the signer
     * delivers. Exceptions thrown while building, including from the sign call, come back as a
     * failed conversation instead of being thrown. A NoSuchAlgorithmException is wrapped together
     * with the document digest's algorithm name.
     */
    protected IConversation basicSignPkcs1Based(IDigest documentDigest, String contentTypeId) {
        try {
            IX509PublicKeyCertificate[] certs = getSigner().getCertificatePath();
            // The first path entry is taken as the signer certificate; it identifies the signer
            // even when certificates are not included.
            if (certs == null || certs.length == 0) {
                return Conversation.failed(new IllegalArgumentException(
                        "signer must provide at least the signer certificate"));
            }
            Certificate signerCert = recodeCertificate(certs[0]);

            CMS cms = CMS.FACTORY.createNew();

            SignedData signedData = SignedData.FACTORY.createNew();
            cms.setSignedData(signedData);

            // ##1 the possible digest algorithms
            DigestAlgorithmIdentifiers digestAlgorithms = DigestAlgorithmIdentifiers.FACTORY.createNew();
            signedData.setDigestAlgorithms(digestAlgorithms);
            // This single identifier object serves both as the SignedData digest algorithm and as
            // the SignerInfo digest algorithm.
            String documentDigestOid = DigestAlgorithm.lookupOID(documentDigest.getAlgorithmName());
            AlgorithmIdentifier digestAlgorithm = AlgorithmIdentifier.create(documentDigestOid);
            digestAlgorithms.add(digestAlgorithm);

            // ##2 the (encapsulated / signed) content
            EncapsulatedContentInfo encapContentInfo = EncapsulatedContentInfo.FACTORY.createNew();
            signedData.setEncapContentInfo(encapContentInfo);
            if (contentTypeId == null) {
                encapContentInfo.setContentTypeData();
            } else {
                ContentType contentType = ContentType.FACTORY.createNew();
                contentType.setIdentifier(contentTypeId);
                encapContentInfo.setContentType(contentType);
            }

            // ##3 the containing certificates
            if (isIncludeCertificates()) {
                CertificateSet certificates = CertificateSet.FACTORY.createNew();
                signedData.setCertificates(certificates);
                certificates.add(signerCert);
                // The capacity is at least zero because an empty path returned earlier. A chain
                // certificate that fails to re-encode is logged and left out, while a failure on
                // the signer certificate aborts signing.
                List<Certificate> additionalCerts = new ArrayList<>(certs.length - 1);
                for (int i = 1; i < certs.length; i++) {
                    try {
                        additionalCerts.add(recodeCertificate(certs[i]));
                    } catch (IOException e) {
                        Log.log(Level.WARN, e.getLocalizedMessage(), e);
                    }
                }
                certificates.addAll(additionalCerts);
            }

            // ##5 the signer infos. At this moment: precisely one signer.
            SignerInfos signerInfos = SignerInfos.FACTORY.createNew();
            signedData.setSignerInfos(signerInfos);
            SignerInfo signerInfo = SignerInfo.FACTORY.createNew();
            signerInfos.add(signerInfo);
            SignerIdentifier signerId = SignerIdentifier.FACTORY.createNew();
            // The signer is referenced by the issuer and serial number of certs[0].
            signerId.setIssuerAndSerialNumber(signerCert.getIssuerAndSerialNumber());
            signerInfo.setSid(signerId);
            signerInfo.setDigestAlgorithm(digestAlgorithm);

            // provide signed attributes or use the content digest
            // for the signature
            IDigester digester = DigestTools.createDigester(documentDigest.getAlgorithmName());
            // Holds what the signer actually signs: either the signed-attribute digest or the
            // document digest itself.
            IDigest digest;
            if (useSignedAttributes()) {
                SignedAttributes signedAttrs = SignedAttributes.FACTORY.createNew();
                signerInfo.setSignedAttrs(signedAttrs);
                // The copy lets MessageDigestEncoder and ContentTypeEncoder be appended after the
                // configured providers on each call without growing the configured list.
                List<IAttributeEncoder> signedProviders = new ArrayList<>(getSignedAttributeProviders());
                signedProviders.add(new MessageDigestEncoder());
                signedProviders.add(new ContentTypeEncoder());
                for (IAttributeEncoder attrProvider : signedProviders) {
                    // Each provider sees the CMS and SignerInfo as built so far; a null result
                    // adds nothing.
                    Attribute attr = attrProvider.getAttribute(this, cms, signerInfo);
                    if (attr != null) {
                        signedAttrs.add(attr);
                    }
                }
                // The DER SET encoding is hashed with the document digest's algorithm, so both
                // branches hand the signer a digest of the same algorithm.
                byte[] encodedSignedAttrs = signedAttrs.derSetEncoded();
                // for signed attributes the digest of the signed attributes must be signed
                digest = digester.digest(encodedSignedAttrs);
            } else {
                digest = documentDigest;
            }

            IConversation<ISignatureData> signerConversation = getSigner().sign(ToBeSignedData.create(digest));
            //noinspection unchecked
            return signerConversation.thenApply(signature -> {
                // ##7 the signature itself
                setSignatureData(signature);
                signerInfo.setSignature(SignatureValue.create(signature.getEncodedSignature()));

                // ##6 the algorithm used to sign
                AlgorithmIdentifier signatureAlgorithm = deriveSignatureAlgorithm(digest);
                signerInfo.setSignatureAlgorithm(signatureAlgorithm);

                // Versions are set last so they reflect the completed sid, attributes and
                // certificates.
                signerInfo.setVersionAccordingToContent();
                signedData.setVersionAccordingToContent();

                return cms;
            });
        } catch (NoSuchAlgorithmException e) {
            return Conversation.failed(new SecurityApplicationException(
                    "No such algorithm: " + documentDigest.getAlgorithmName(), e));
        } catch (Exception e) {
            return Conversation.failed(e);
        }
    }

    /**
     * Only the document digest is passed on. Configured signed attributes, includeCertificates and
     * the content type are not applied to the CMS the signer returns. An IOException from sign
     * comes back as a failed conversation.
     */
    protected IConversation basicSignPkcs7Based(IDigest documentDigest) {
        if (getSignedAttributeProviders() != null) {
            Log.log(Level.DEBUG,
                    "provided signer doesn't support signed attributes, attribute configuration will be ignored");
        }
        try {
            IConversation<ISignatureData> signerConversation = getSigner().sign(ToBeSignedData.create(documentDigest));
            return signerConversation.thenApply(signature -> {
                // store the signature data
                setSignatureData(signature);
                // the encoded signature already is a complete CMS structure
                return ASN1BasedTools.create(CMS.FACTORY, signature.getEncodedSignature());
            });
        } catch (IOException e) {
            return Conversation.failed(e);
        }
    }

    /**
     * Derive the signature algorithm identifier.
     * <p>
     * The {@link #getSigner()} provides the algorithm parameter spec (e.g. for
     * supporting the special case of PSS). Based on this parameter spec a fitting
     * algorithm identifier is derived.
     *
     * @param digest The digest to be signed.
     */
    protected AlgorithmIdentifier deriveSignatureAlgorithm(IDigest digest) throws SecurityApplicationException {
        // Only a PSSParameterSpec selects the parameterized identifier; any other spec, or null,
        // gives the default one.
        AlgorithmParameterSpec encAlgParams = getSigner().getAlgorithmParameterSpec();
        if (encAlgParams instanceof PSSParameterSpec) {
            return deriveSignatureAlgorithmPSS(digest, (PSSParameterSpec)encAlgParams);
        }
        return deriveSignatureAlgorithmDefault(digest);
    }

    protected AlgorithmIdentifier deriveSignatureAlgorithmDefault(IDigest digest) throws SecurityApplicationException {
        String encAlgName = getSigner().getEncryptionAlgorithmName();
        // The OID is derived from the signer's encryption algorithm name combined with the
        // digest's algorithm name, with no parameters.
        String signatureAlgoId = SignatureAlgorithm.createOID(encAlgName, digest.getAlgorithmName(), null);
        return AlgorithmIdentifier.create(signatureAlgoId);
    }

    protected AlgorithmIdentifier deriveSignatureAlgorithmPSS(IDigest digest, PSSParameterSpec pssParams) throws SecurityApplicationException {
        // RSASSA-PSS
        AlgorithmIdentifier signatureAlgorithm = AlgorithmIdentifier.create("1.2.840.113549.1.1.10");
        RSASSAPSSParams signatureAlgorithmParameters = RSASSAPSSParams.FACTORY.createNew();

        // hash algorithm
        String hashAlgorithmOid = DigestAlgorithm.lookupOID(pssParams.getDigestAlgorithm());
        signatureAlgorithmParameters.setHashAlgorithm(AlgorithmIdentifier.create(hashAlgorithmOid));

        // mask function
        String mgfName = pssParams.getMGFAlgorithm();
        String mgfOid = OIDTools.getMaskGenerationAlgorithmOID(mgfName);
        // A mask function without a known OID stops derivation with an exception.
        if (mgfOid == null) {
            throw new SecurityApplicationException("unsupported mask generation function: " + mgfName);
        }
        AlgorithmIdentifier mgfAlgorithm = AlgorithmIdentifier.create(mgfOid);
        // Only MGF1 gets parameters, namely its hash as an AlgorithmIdentifier; any other known
        // mask function keeps a bare identifier. The cast requires MGF1 parameters to be an
        // MGF1ParameterSpec.
        switch (mgfOid) {
            // MGF1
            case "1.2.840.113549.1.1.8":
                MGF1ParameterSpec mgfParameters = (MGF1ParameterSpec) pssParams.getMGFParameters();
                String mfgHashAlgorithmOid = DigestAlgorithm.lookupOID(mgfParameters.getDigestAlgorithm());
                mgfAlgorithm.setParameters(AlgorithmIdentifier.create(mfgHashAlgorithmOid));
                break;
        }
        signatureAlgorithmParameters.setMaskGenAlgorithm(mgfAlgorithm);
        // Salt length and trailer field are copied unchanged; for example, a salt length of 32 and
        // a trailer field of 1 are written as 32 and 1.
        signatureAlgorithmParameters.setSaltLength(pssParams.getSaltLength());
        signatureAlgorithmParameters.setTrailerField(pssParams.getTrailerField());

        signatureAlgorithm.setParameters(signatureAlgorithmParameters);
        return signatureAlgorithm;
    }

    /**
     * Signed providers come first, then unsigned ones, in a fresh list that callers may change
     * freely.
     */
    public List<IAttributeEncoder> getAttributeProviders() {
        List<IAttributeEncoder> all = new ArrayList<>();
        if (getSignedAttributeProviders() != null) {
            all.addAll(getSignedAttributeProviders());
        }
        if (getUnsignedAttributeProviders() != null) {
            all.addAll(getUnsignedAttributeProviders());
        }
        return all;
    }

    public ILocator getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public IDigest getDigest() {
        return digest;
    }

    /**
     * Returns null for a container with no entries; otherwise the first entry in the container's
     * iteration order.
     */
    protected CMSSignatureEntry getFirstSignatureEntry(CMSSignatureContainer signatureContainer) {
        Iterator<CMSSignatureEntry> iterator = signatureContainer.getEntries().iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    public List<ISignatureContainerEntryProcessor> getPostProcessors() {
        // postProcess loops over this copy, so a processor that registers another processor does
        // not change the running loop.
        return new ArrayList<>(postProcessors);
    }

    @Override
    public ISignatureData getSignatureData() {
        return signatureData;
    }

    private List<IAttributeEncoder> getSignedAttributeProviders() {
        return signedAttributeProviders;
    }

    @Override
    public ISigner getSigner() {
        return signer;
    }

    private List<IAttributeEncoder> getUnsignedAttributeProviders() {
        return unsignedAttributeProviders;
    }

    public boolean isIncludeCertificates() {
        return includeCertificates;
    }

    protected void postProcess(ISignatureContainerEntry signature)
            throws SecurityApplicationException, IOException {
        // Each processor gets this builder and the entry; the first exception stops the remaining
        // processors and entries.
        for (ISignatureContainerEntryProcessor processor : getPostProcessors()) {
            processor.process(this, signature);
        }
    }

    protected void postProcess(CMSSignatureContainer signatureContainer)
            throws SecurityApplicationException, IOException {
        for (CMSSignatureEntry entry : signatureContainer.getEntries()) {
            postProcess(entry);
        }
    }

    private Certificate recodeCertificate(IX509PublicKeyCertificate cert) throws IOException {
        try {
            // The certificate is re-parsed from its encoded bytes into the ASN.1 model; an
            // encoding failure becomes an IOException that names the subject.
            return ASN1BasedTools.create(Certificate.FACTORY, cert.getEncoded());
        } catch (CertificateEncodingException e) {
            String msg = "Failed recoding certificate ("
                    + cert.getSubjectX500Principal().toString()
                    + "):"
                    + e.getLocalizedMessage();
            throw new IOException(msg, e);
        }

    }

    @Override
    public void removeAttributeProvider(IAttributeEncoder attrProvider) {
        // Removes the first equal occurrence from the list chosen by isToBeSigned; when that list
        // was never created, nothing happens.
        if (attrProvider.isToBeSigned()) {
            removeSignedAttributeProvider(attrProvider);
        } else {
            removeUnsignedAttributeProvider(attrProvider);
        }
    }

    private void removeSignedAttributeProvider(IAttributeEncoder attrProvider) {
        if (signedAttributeProviders == null) {
            return;
        }
        signedAttributeProviders.remove(attrProvider);
    }

    private void removeUnsignedAttributeProvider(IAttributeEncoder attrProvider) {
        if (unsignedAttributeProviders == null) {
            return;
        }
        unsignedAttributeProviders.remove(attrProvider);
    }

    /**
     * Sign {@link #getDigest()} using {@link #getSigner()} and create the
     * signature container.
     * <p>
     * The core CMS signature is created by
     * {@link #basicSign(IDigest, String)}. Afterwards the content (if any) is
     * embedded, the unsigned attributes are added and the post processors are
     * applied.
     * <p>
     * Errors that occur while signing are relayed to the caller of this method.
     *
     * @return The result as a (async) IConversation&lt;CMSSignatureContainer&gt;.
     */
    @Override
    public IConversation<CMSSignatureContainer> run() {
        // Reads digest and content type now; the content is read only in the callback, after
        // signing succeeded.
        IConversation cmsConversation = basicSign(getDigest(), getContentType());
        //noinspection unchecked
        return cmsConversation.thenApply(cms -> {
            // embed the content, if available
            if (getContent() != null) {
                SignedData signedData = ((CMS) cms).getSignedData();
                EncapsulatedContentInfo contentInfo = signedData.getEncapContentInfo();
                // The content is embedded before unsigned attributes and post processors run, so
                // they see it.
                contentInfo.setContent(LocatorTools.getBytes(getContent()));
            }

            CMSSignatureContainer pkcs7 = new CMSSignatureContainer((CMS) cms);
            // Unsigned attributes are added before post processing, so processors see the final
            // attribute sets.
            addUnsignedAttributes((CMS) cms, getDigest());
            postProcess(pkcs7);
            return pkcs7;
        });
    }

    public void setContent(ILocator content) {
        this.content = content;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDigest(IDigest digest) {
        this.digest = digest;
    }

    @Override
    public void setIncludeCertificates(boolean includeCertificates) {
        this.includeCertificates = includeCertificates;
    }

    public void setSignatureData(ISignatureData signatureData) {
        this.signatureData = signatureData;
    }

    public void setSigner(ISigner signer) {
        this.signer = signer;
    }

    public IConversation<CMSSignatureContainer> sign() {
        return null;
    }

    protected boolean useSignedAttributes() {
        // True only when at least one signed provider is configured; only then are message digest
        // and content type attributes added and the attribute digest signed.
        return getSignedAttributeProviders() != null
                && !getSignedAttributeProviders().isEmpty();
    }
}
