package de.obvara.security.device.noop.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.noop.signing.NoopAuthenticator;
import de.obvara.security.device.noop.signing.NoopSigner;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * This device does not really create anything but lets the user "authenticate"
 * any arbitrary certificate.
 * 
 * It's intended for use when a certificate is given but you want to generate a
 * structure containing this certificate.
 * 
 */
public class NoopDevice extends CommonDevice {

	protected NoopDevice(NoopDeviceProvider provider, String name) {
		super(provider, name);
	}

	/**
	 * if applicable for the implemented device, create and return an instance of
	 * the given application class. It's the responsibility of the caller to
	 * assure that this device can access and use the application.
	 * 
	 * 
	 * 
	 * @param clazz
	 *          the interface of the application instance to return
	 * @param args
	 *          creation flags
	 * 
	 * @return A new instance of <code>clazz</code>.
	 * 
	 * @exception SecurityApplicationException
	 *              Can not create the application.
	 */
	@Override
	protected ISecurityApplication basicCreateApplication(Class clazz, IArgs args)
			throws ObjectCreationException {
		// Classes are compared by identity, so only these exact interfaces are handled here;
		// subinterfaces or other classes go to the superclass.
		try {
			if (clazz == ISigner.class) {
				return createSigner(clazz, args);
			}
			if (clazz == IAuthenticator.class) {
				return createAuthenticator(clazz, args);
			}
		} catch (SecurityApplicationException e) {
			throw new ObjectCreationException(e);
		}
		return super.basicCreateApplication(clazz, args);
	}

	/**
	 * Builds an authenticator for the certificate taken from args. The PIN comes from
	 * "signerPassword" and is null when absent. Any failure, checked or unchecked, is rethrown as
	 * SecurityApplicationException.
	 */
	protected IAuthenticator createAuthenticator(
			Class<? extends ISecurityApplication> clazz, IArgs args)
			throws SecurityApplicationException {
		try {
			IX509PublicKeyCertificate certificate = getSignerCertificate(args);
			NoopAuthenticator signer = new NoopAuthenticator(this, certificate);
			char[] pin = ArgTools.getCharArray(args, "signerPassword", null);
			signer.setAuthenticationPin(pin == null ? null : new Secret(pin));
			return signer;
		} catch (Exception e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * Each call creates a new principal object, even for the same certificate.
	 */
	public NoopPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return new NoopPrincipal(this, certificate);
	}

	protected ISigner createSigner(Class<? extends ISecurityApplication> clazz,
			IArgs args) throws SecurityApplicationException {
		// Same argument handling and exception wrapping as createAuthenticator.
		try {
			IX509PublicKeyCertificate certificate = getSignerCertificate(args);
			// An empty fill buffer makes every signature from this signer a zero-length byte
			// array.
			NoopSigner signer = new NoopSigner(this, certificate, new byte[0]);
			char[] pin = ArgTools.getCharArray(args, "signerPassword", null);
			signer.setAuthenticationPin(pin == null ? null : new Secret(pin));
			return signer;
		} catch (Exception e) {
			throw new SecurityApplicationException(e);
		}
	}

}
