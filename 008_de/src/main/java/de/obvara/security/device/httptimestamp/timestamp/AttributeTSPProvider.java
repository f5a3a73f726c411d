/*
 * Supplies a timestamp attribute for a CMS signer. On the first request it hashes the signer's
 * signature bytes, sends the digest to the timestamp creator as a plain request, and caches the
 * returned CMS token. Later calls reuse the cached token, so one instance returns the same
 * timestamp for every signer until setTimestamp replaces or clears it.
 */
package de.obvara.security.device.httptimestamp.timestamp;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeTimestamp;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampRequest;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.method.pkcs7.signing.IAttributeProvider;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * An attribute provider for timestamp attributes.
 */
public class AttributeTSPProvider implements IAttributeProvider {

    private final ITimestampCreator timestampCreator;

    /**
     * Cached token. Null means none has been fetched yet, which makes getAttribute request one.
     */
    private CMS timestamp;

    /**
     * Passed to DigestTools.createDigester. An unknown name surfaces as an IOException from
     * createTimestamp.
     */
    private String digestAlgorithmName = "SHA256";

    public AttributeTSPProvider(ITimestampCreator timestampSecurity) {
        super();
        this.timestampCreator = timestampSecurity;
    }

    protected Attribute createAttribute() {
        AttributeTimestamp at = (AttributeTimestamp) AttributeTimestamp.FACTORY.createNew();
        at.addTimestamp(getTimestamp());
        return at;
    }

    protected void createTimestamp(CMS cms, SignerInfo signerInfo) throws IOException {
        // The timestamp covers the signature value, not the signed content, so it can only be
        // requested once the signer's signature exists.
        byte[] encryptedDigest = signerInfo.getSignature().getBytes();
        IDigester digester;
        try {
            digester = DigestTools.createDigester(getDigestAlgorithmName());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.getMessage(), e);
        }
        IDigest digest = digester.digest(encryptedDigest);
        ITimestamp timestamp;
        try {
            ITimestampRequest request = new PlainTimestampRequest(digest);
            timestamp = getTimestampCreator().createTimestamp(request).getTimestamp();
        } catch (SecurityApplicationException e) {
            throw new IOException(e.getLocalizedMessage(), e);
        }
        // Assumes the creator returns its token in a PKCS7 container; any other container type
        // throws ClassCastException here.
        CMS ts = ((PKCS7SignatureContainer) timestamp.getSignatureContainer()).getCms();
        setTimestamp(ts);
        // Checks the field after assigning it, so a container with no CMS fails with an error
        // naming the device instead of yielding an empty attribute.
        if (getTimestamp() == null) {
            throw new IOException("Timestamp service '" + getTimestampCreator().getDevice()
                    + "' returned empty timestamp.");
        }
    }

    @Override
    public Attribute getAttribute(CMS cms, SignerInfo signerInfo, IDigest digest) throws IOException {
        if (getTimestamp() == null) {
            createTimestamp(cms, signerInfo);
        }
        return createAttribute();
    }

    public String getDigestAlgorithmName() {
        return digestAlgorithmName;
    }

    public CMS getTimestamp() {
        return timestamp;
    }

    public ITimestampCreator getTimestampCreator() {
        return timestampCreator;
    }

    @Override
    public boolean isToBeSigned() {
        // Returns false because the timestamp is computed over the finished signature, so it
        // cannot be part of what that signature covers.
        return false;
    }

    public void setDigestAlgorithmName(String digestAlgorithmName) {
        this.digestAlgorithmName = digestAlgorithmName;
    }

    public void setTimestamp(CMS timestamp) {
        this.timestamp = timestamp;
    }
}
