package de.obvara.security.device.pronext.device;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.security.device.pronext.client.IProNEXTAuthenticator;
import de.obvara.security.device.pronext.client.IdpClient;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;

/**
 * The login of a user at the ProNEXT IdP: the authenticator (mTLS or token) gets the access
 * token on demand; it is refreshed at the IdP and dropped on deauthentication.
 */
public class AuthenticationContext {

	private final IArgs authenticationData;

	private final IProNEXTAuthenticator authenticator;

	private final IdpClient idpClient;

	private final ObservationPublisher observationPublisher;

	private byte[] token;

	public AuthenticationContext(IProNEXTAuthenticator authenticator, IdpClient idpClient,
			IArgs authenticationData, ObservationPublisher observationPublisher) {
		this.authenticator = authenticator;
		this.idpClient = idpClient;
		this.authenticationData = authenticationData;
		this.observationPublisher = observationPublisher;
	}

	/**
	 * Forget the token.
	 */
	public synchronized void deauthenticate() {
		token = null;
	}

	/**
	 * Log in through the authenticator unless a token is held.
	 */
	public synchronized void ensureAuthenticated() throws SecurityApplicationException {
		if (token == null) {
			try {
				token = authenticator.authenticate(authenticationData, observationPublisher);
			} catch (IOException e) {
				throw new SecurityApplicationException("login at the IdP failed", e);
			}
			if (token == null) {
				throw new SecurityApplicationException("no token from " + authenticator);
			}
		}
	}

	/**
	 * The current access token, null if not authenticated.
	 */
	public synchronized byte[] getToken() {
		return token;
	}

	public synchronized boolean isAuthenticated() {
		return token != null;
	}

	/**
	 * Exchange the token for a fresh one at the IdP; without a token nothing happens.
	 */
	public void refresh() throws IOException {
		byte[] current = getToken();
		if (current == null) {
			return;
		}
		byte[] fresh = idpClient.refreshToken(current, observationPublisher);
		synchronized (this) {
			if (token == current) {
				token = fresh;
			}
		}
	}
}
