package de.obvara.security.device.session.app;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.session.device.SessionDevice;
import de.obvara.security.device.session.device.SessionSecurityApplication;

import java.util.Collection;

/**
 * A session wrapper for an {@link ISigner}.
 * 
 */
public class SessionSigner extends SessionSecurityApplication implements ISigner {

    /**
     * wrapped must be an ISigner, although the parameter type allows any security application.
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
    protected ISigner getWrapped() {
        // The cast runs on each call, so a wrapped application that is not an ISigner fails here,
        // not at construction.
        return (ISigner) super.getWrapped();
    }

    @Override
    public boolean isBasic() {
        return getWrapped().isBasic();
    }

    @Override
    public byte[] sign(byte[] digestInfo) throws SecurityApplicationException {
        // Only signing runs checkDispose before delegating. The other methods of this class
        // forward to the wrapped signer without it.
        checkDispose();
        return getWrapped().sign(digestInfo);
    }
}
