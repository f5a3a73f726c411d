/*
 * Presents a wrapped ISigner behind a SessionDevice session. Every query, setting and signing step
 * is passed straight to the wrapped signer. Only the single-shot sign adds logic: it first runs
 * the session's checkDispose and reports a failure through the returned conversation instead of
 * throwing.
 */
package de.obvara.security.device.session.app;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.session.device.SessionDevice;
import de.obvara.security.device.session.device.SessionSecurityApplication;

import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISignatureDataList;
import de.obvara.security.app.signature.IToBeSignedData;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

/**
 * A session wrapper for an {@link ISigner}.
 * 
 */
public class SessionSigner extends SessionSecurityApplication implements ISigner {

    /**
     * The wrapped object is typed only as ISecurityApplication here; it is cast to ISigner on each
     * use.
     */
    public SessionSigner(SessionDevice device, ISecurityApplication wrapped) {
        super(device, wrapped);
    }

    /**
     * @see ISigner#buildCertificatePath()
     * 
     */
    @Override
    @Deprecated
    public void buildCertificatePath() {
        getWrapped().buildCertificatePath();
    }

    /**
     * @see ISigner#getApproximatedContainerSize()
     * 
     */
    @Override
    public int getApproximatedContainerSize() {
        return getWrapped().getApproximatedContainerSize();
    }

    /**
     * @see ISigner#getCertificatePath()
     * 
     */
    @Override
    public IX509PublicKeyCertificate[] getCertificatePath() {
        return getWrapped().getCertificatePath();
    }

    /**
     * @see ISigner#getEncryptionAlgorithmName()
     * 
     */
    @Override
    public String getEncryptionAlgorithmName() {
        return getWrapped().getEncryptionAlgorithmName();
    }

    /**
     * @see ISigner#getPreferredHashAlgorithmName()
     * 
     */
    @Override
    public String getPreferredHashAlgorithmName() {
        return getWrapped().getPreferredHashAlgorithmName();
    }

    /**
     * @see ISigner#getSupportedHashAlgorithmNames()
     * 
     */
    @Override
    public Collection<String> getSupportedHashAlgorithmNames() {
        return getWrapped().getSupportedHashAlgorithmNames();
    }

    /**
     * @see SessionSecurityApplication#getWrapped()
     * @see ISigner
     */
    @Override
    public ISigner getWrapped() {
        // Each forwarding method goes through this cast, so a wrapped object that is not an
        // ISigner fails with ClassCastException at first use, not at construction.
        return (ISigner) super.getWrapped();
    }

    @Override
    public boolean isBasic() {
        return getWrapped().isBasic();
    }

    @Override
    public IConversation<ISignatureData> sign(IToBeSignedData data) {
        try {
            // A SecurityApplicationException from checkDispose is turned into Conversation.failed,
            // so callers read the error from the same IConversation that would carry the signature
            // data.
            checkDispose();
        } catch (SecurityApplicationException e) {
            return Conversation.failed(e);
        }
        return getWrapped().sign(data);
    }

    @Override
    public AlgorithmParameterSpec getAlgorithmParameterSpec() {
        return getWrapped().getAlgorithmParameterSpec();
    }

    @Override
    public String getHashAlgorithmName() {
        return getWrapped().getHashAlgorithmName();
    }

    @Override
    public IPrincipal getPrincipal() {
        return getWrapped().getPrincipal();
    }

    @Override
    public SignatureFormat getSignatureFormat() {
        return getWrapped().getSignatureFormat();
    }

    @Override
    public boolean isBatchSupport() {
        return getWrapped().isBatchSupport();
    }

    @Override
    public void setHashAlgorithmName(String algorithmName) throws SecurityApplicationException {
        // A SecurityApplicationException thrown by the wrapped signer, for example for a hash name
        // it rejects, propagates unchanged.
        getWrapped().setHashAlgorithmName(algorithmName);
    }

    @Override
    public void setSignatureFormat(SignatureFormat format) {
        getWrapped().setSignatureFormat(format);
    }

    @Override
    public void setSignatureOptions(SignatureOptions options) {
        getWrapped().setSignatureOptions(options);
    }

    @Override
    public IConversation<Void> signAbort() {
        // The batch steps signBegin, signPrepare, signCommit and signAbort go to the wrapped
        // signer without the checkDispose call that sign makes.
        return getWrapped().signAbort();
    }

    @Override
    public IConversation<Void> signBegin() {
        return getWrapped().signBegin();
    }

    @Override
    public IConversation<ISignatureDataList> signCommit() {
        // The committed list comes back as the wrapped signer's own conversation, without being
        // changed or checked here.
        return getWrapped().signCommit();
    }

    @Override
    public IConversation<Void> signPrepare() {
        return getWrapped().signPrepare();
    }
}
