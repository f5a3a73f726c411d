/*
 * Exposes a pooled signer through ISigner, passing most calls straight to the application held in
 * the pool entry. Signing is the guarded path: sign refuses to run when this wrapper is disposed,
 * checks device access, asks the pool entry to approve the use, then delegates. On failure it
 * disposes the pooled signer unless the error is a ParameterizationException. The principal comes
 * from the first certificate in the wrapped signer's path and is created by the owning PoolDevice.
 */
package de.obvara.security.device.pool.app;

import de.obvara.security.app.ParameterizationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISignatureDataList;
import de.obvara.security.app.signature.IToBeSignedData;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoolSigner<T extends ISigner> extends PoolSecurityApplication<T> implements ISigner {

    private static final Logger Log = LoggerFactory.getLogger(PoolSigner.class);

    public PoolSigner(PoolDevice device, PoolEntry<T> entry) {
        super(device, entry);
    }

    @Override
    public void buildCertificatePath() {
        ((ISigner) getWrapped()).buildCertificatePath();
    }

    @Override
    public AlgorithmParameterSpec getAlgorithmParameterSpec() {
        return ((ISigner) getWrapped()).getAlgorithmParameterSpec();
    }

    @Override
    public int getApproximatedContainerSize() {
        return ((ISigner) getWrapped()).getApproximatedContainerSize();
    }

    @Override
    public IX509PublicKeyCertificate[] getCertificatePath() {
        return ((ISigner) getWrapped()).getCertificatePath();
    }

    @Override
    public PoolDevice getDevice() {
        // The constructor accepts only a PoolDevice and hands it to the superclass, so this cast
        // matches the stored device.
        return (PoolDevice) super.getDevice();
    }

    @Override
    public String getEncryptionAlgorithmName() {
        return ((ISigner) getWrapped()).getEncryptionAlgorithmName();
    }

    @Override
    public boolean isBatchSupport() {
        return ((ISigner) getWrapped()).isBatchSupport();
    }

    @Override
    public String getHashAlgorithmName() {
        return ((ISigner) getWrapped()).getHashAlgorithmName();
    }

    @Override
    public String getPreferredHashAlgorithmName() {
        return ((ISigner) getWrapped()).getPreferredHashAlgorithmName();
    }

    public IPrincipal getPrincipal() {
        // Element 0 of the path is taken as the signer's own certificate; the device caches the
        // principal on that certificate, so repeated calls return the same object.
        IX509PublicKeyCertificate cert = ((ISigner) getPoolEntry().getSecurityApplication())
                .getCertificatePath()[0];
        return getDevice().createPrincipal(cert);
    }

    @Override
    public SignatureFormat getSignatureFormat() {
        return ((ISigner) getWrapped()).getSignatureFormat();
    }

    @Override
    public Collection<String> getSupportedHashAlgorithmNames() {
        return ((ISigner) getWrapped()).getSupportedHashAlgorithmNames();
    }

    @Override
    public boolean isBasic() {
        return ((ISigner) getWrapped()).isBasic();
    }

    protected boolean isResumable(Throwable e) {
        // Only parameterization errors count as resumable: the pooled signer survives them, while
        // every other failure in sign disposes it.
        if (e instanceof ParameterizationException) {
            return true;
        }
        return false;
    }

    @Override
    public void setHashAlgorithmName(String name) throws SecurityApplicationException {
        ((ISigner) getWrapped()).setHashAlgorithmName(name);
    }

    @Override
    public void setSignatureFormat(SignatureFormat family) {
        ((ISigner) getWrapped()).setSignatureFormat(family);
    }

    @Override
    public void setSignatureOptions(SignatureOptions options) {
        ((ISigner) getWrapped()).setSignatureOptions(options);
    }

    @Override
    public IConversation<ISignatureData> sign(IToBeSignedData data) {
        if (basicIsDisposed()) {
            // The check runs before the pool entry is touched, because disposal releases the
            // entry; the error arrives through the returned conversation rather than as a thrown
            // exception.
            return Conversation.failed(new SecurityApplicationException("disposed"));
        }
        SignerTools.checkAccess(getDevice());
        // The pool entry must approve this use; if check returns false, the call fails without
        // reaching the wrapped signer.
        if (!getPoolEntry().check()) {
            return Conversation.failed(new SecurityApplicationException("invalid use of pool signer"));
        }
        // The failure handler rethrows, so the conversation still fails with the original cause. A
        // non-resumable error also disposes the wrapped signer, after which isDisposed of this
        // wrapper reports true.
        return ((ISigner) getWrapped()).sign(data).exceptionally(e -> {
            if (!isResumable(e)) {
                ((ISigner) getWrapped()).dispose();
            }
            throw Conversation.rethrowable(e);
        });
    }

    @Override
    public IConversation<Void> signAbort() {
        // Unlike sign, the batch steps signBegin, signPrepare, signCommit and signAbort forward
        // directly, without the disposal, access and pool entry checks.
        return ((ISigner) getWrapped()).signAbort();
    }

    @Override
    public IConversation<Void> signBegin() {
        return ((ISigner) getWrapped()).signBegin();
    }

    @Override
    public IConversation<ISignatureDataList> signCommit() {
        return ((ISigner) getWrapped()).signCommit();
    }

    @Override
    public IConversation<Void> signPrepare() {
        return ((ISigner) getWrapped()).signPrepare();
    }
}
