/*
 * Wraps another security application as an IAuthenticator bound to a SessionDevice.
 * Certificate-path building, path lookup and signing are forwarded unchanged to the wrapped
 * instance.
 */
package de.obvara.security.device.session.app;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.session.device.SessionDevice;
import de.obvara.security.device.session.device.SessionSecurityApplication;

/**
 * A Facade for holding a session with {@link IAuthenticator}.
 * 
 */
public class SessionAuthenticator extends SessionSecurityApplication implements IAuthenticator {

    public SessionAuthenticator(SessionDevice device, ISecurityApplication wrapped) {
        super(device, wrapped);
    }

    @Override
    public void buildCertificatePath() {
        getWrapped().buildCertificatePath();
    }

    @Override
    public IX509PublicKeyCertificate[] getCertificatePath() {
        return getWrapped().getCertificatePath();
    }

    /**
     * @see SessionSecurityApplication#getWrapped()
     * 
     */
    @Override
    public IAuthenticator getWrapped() {
        // The wrapped object is accepted as any ISecurityApplication, so one that is not an
        // IAuthenticator fails with ClassCastException on its first forwarded call, not at
        // construction.
        return (IAuthenticator) super.getWrapped();
    }

    @Override
    public byte[] sign(byte[] content) throws SecurityApplicationException {
        return getWrapped().sign(content);
    }
}
