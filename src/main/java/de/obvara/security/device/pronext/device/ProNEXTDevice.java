package de.obvara.security.device.pronext.device;

import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.pronext.client.IProNEXTAuthenticator;
import de.obvara.security.device.pronext.client.IdpClient;
import de.obvara.security.device.pronext.client.KeyManagerClient;
import de.obvara.security.device.pronext.client.MtlsAuthenticator;
import de.obvara.security.device.pronext.client.SsaClient;
import de.obvara.tools.functor.IArgs;

/**
 * A remote signing device of the ProNEXT service: users log in at the IdP (by default with the
 * client certificate of a smart card, {@link MtlsAuthenticator}), their keys are listed by the
 * key manager and signatures are made by the signing service (SSA).
 */
public class ProNEXTDevice extends CommonDevice<ProNEXTDeviceProvider> {

	private IProNEXTAuthenticator authenticator;

	private IdpClient idpClient = new IdpClient();

	private KeyManagerClient keyManagerClient = new KeyManagerClient();

	private SsaClient ssaClient = new SsaClient();

	protected ProNEXTDevice(ProNEXTDeviceProvider provider, String id) {
		super(provider, id);
	}

	/**
	 * A new login context for <code>authenticationData</code> (passed to the authenticator).
	 */
	public AuthenticationContext createAuthenticationContext(IArgs authenticationData,
			ObservationPublisher observationPublisher) {
		return new AuthenticationContext(getAuthenticator(), getIdpClient(), authenticationData,
				observationPublisher);
	}

	/**
	 * The authenticator; by default mTLS at the device's IdP.
	 */
	public synchronized IProNEXTAuthenticator getAuthenticator() {
		if (authenticator == null) {
			authenticator = new MtlsAuthenticator(getIdpClient());
		}
		return authenticator;
	}

	public IdpClient getIdpClient() {
		return idpClient;
	}

	public KeyManagerClient getKeyManagerClient() {
		return keyManagerClient;
	}

	public SsaClient getSsaClient() {
		return ssaClient;
	}

	public synchronized void setAuthenticator(IProNEXTAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	public void setIdpClient(IdpClient idpClient) {
		this.idpClient = idpClient;
	}

	public void setKeyManagerClient(KeyManagerClient keyManagerClient) {
		this.keyManagerClient = keyManagerClient;
	}

	public void setSsaClient(SsaClient ssaClient) {
		this.ssaClient = ssaClient;
	}
}
