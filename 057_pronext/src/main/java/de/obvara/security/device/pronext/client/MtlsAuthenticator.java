package de.obvara.security.device.pronext.client;

import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.security.app.ssl.DeviceKeyManager;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link IProNEXTAuthenticator} using mTLS client authentication with a local device, such as a
 * USB-token associated with an X.509 certificate that performs authentication against the IDP.
 */
public class MtlsAuthenticator implements IProNEXTAuthenticator {
	private static final Logger Log = LoggerFactory.getLogger(MtlsAuthenticator.class);

	private IDevice authenticationDevice;

	private IdpClient idpClient;

	/**
	 * Create an authenticator class using the given IDP client.
	 * 
	 * @param idpClient
	 *            The IDP client to use.
	 */
	public MtlsAuthenticator(IdpClient idpClient) {
		this.idpClient = idpClient;
	}

	/**
	 * Create an authenticator class for an IDP service to given URL.
	 * 
	 * @param idpUrl
	 *            The base URL for the IDP service.
	 */
	public MtlsAuthenticator(String idpUrl) {
		this(new IdpClient(idpUrl));
	}

	/**
	 * A new SSL context and authentication client are built on every call, so a device set through
	 * setAuthenticationDevice applies from the next authentication on. The authentication data is
	 * not read, because the device certificate identifies the user.
	 */
	@Override
	public byte[] authenticate(IArgs authenticationData, ObservationPublisher observationPublisher)
			throws SecurityApplicationException {

		try {
			MtlsAuthenticator.Log.debug("Creating IDP authenticating client...");
			IdpAuthenticationClient authenticationClient = createIdpAuthenticationClient();

			MtlsAuthenticator.Log.debug("Invoking IDP authentication using mTLS...");
			return authenticationClient.authenticateMtls(observationPublisher);
		} catch (IOException | GeneralSecurityException e) {
			// A TLS handshake failure anywhere in the cause chain is reported as
			// AuthenticationFailed. Every other I/O or security error becomes a plain
			// SecurityApplicationException.
			if (ExceptionTools.isInChain(e, SSLHandshakeException.class)) {
				throw new AuthenticationFailed(e);
			}
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Returns a new {@link SSLContext} instance that uses the authentication device for client authentication. EC keys
	 * are filtered so that they are not offered to the server.
	 * 
	 * @return a new {@link SSLContext}
	 * @throws GeneralSecurityException
	 *             In case of failing to create the SSL context.
	 * @throws IOException
	 *             In case of failing to create the SSL context.
	 */
	protected SSLContext createAuthenticationSSLContext() throws GeneralSecurityException, IOException {
		DeviceKeyManager keyManager = DeviceKeyManager.create(getAuthenticationDevice());
		keyManager.addUnsupportedKeyType("EC");
		KeyManager[] keyManagers = { keyManager };
		SSLContext authenticationSslContext = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source make JSSE use its defaults, so the server
		// certificate is checked against the default trust store.
		authenticationSslContext.init(keyManagers, null, null);
		return authenticationSslContext;
	}

	/**
	 * Creation failures are logged and rethrown unchecked. They also surface from
	 * getAuthenticationDevice and isAvailable.
	 */
	protected IDevice createDefaultAuthenticationDevice() {
		try {
			return DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
		} catch (ObjectCreationException e) {
			MtlsAuthenticator.Log.warn(e.getMessage(), e);
			throw ExceptionTools.wrap(e);
		}

	}

	public IdpAuthenticationClient createIdpAuthenticationClient() throws GeneralSecurityException, IOException {
		MtlsAuthenticator.Log.debug("Creating SSLContext...");
		SSLContext clientTlsContext = createAuthenticationSSLContext();

		MtlsAuthenticator.Log.debug("SSLContext created.");

		return getIdpClient().createAuthenticationClient(clientTlsContext);
	}

	/**
	 * The default device is created lazily on first use and kept until replaced through the
	 * setter.
	 */
	public synchronized IDevice getAuthenticationDevice() {
		if (this.authenticationDevice == null) {
			this.authenticationDevice = createDefaultAuthenticationDevice();
		}
		return this.authenticationDevice;
	}

	public IdpClient getIdpClient() {
		return idpClient;
	}

	@Override
	public boolean isAvailable() {
		// The authenticator is usable only when the device lists at least one principal. Calling
		// this may create the default device.
		return getAuthenticationDevice().listPrincipals(null).hasNext();
	}

	/**
	 * Sets the device that performs authentication functionality for mTLS.
	 * 
	 * @param authenticationDevice
	 *            The device to use.
	 */
	public void setAuthenticationDevice(IDevice authenticationDevice) {
		this.authenticationDevice = authenticationDevice;
	}

	/**
	 * The IDP client to use.
	 * 
	 * @see IdpClient
	 * @param idpClient
	 *            The IDP client to set
	 */
	public void setIdpClient(IdpClient idpClient) {
		this.idpClient = idpClient;
	}

}
