package de.obvara.security.device.pronext.device;

import de.obvara.security.app.common.ObservationPublisher;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.pronext.client.IProNEXTAuthenticator;
import de.obvara.security.device.pronext.client.IdpClient;
import de.obvara.security.device.pronext.client.KeyManagerClient;
import de.obvara.security.device.pronext.client.MtlsAuthenticator;
import de.obvara.security.device.pronext.client.SsaClient;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * A remote signing device of the ProNEXT service: users log in at the IdP (by default with the
 * client certificate of a smart card, {@link MtlsAuthenticator}), their keys are listed by the
 * key manager and signatures are made by the signing service (SSA).
 * <p>
 * Args: the service addresses {@link #ARG_IDP_URL}, {@link #ARG_KEY_MANAGER_URL} and
 * {@link #ARG_SSA_URL} (each client keeps its default address without one) and
 * {@link #ARG_AUTHENTICATOR} (an {@link IProNEXTAuthenticator} or its instance spec).
 */
public class ProNEXTDevice extends CommonDevice<ProNEXTDeviceProvider> {

	public static final String ARG_AUTHENTICATOR = "authenticator";

	public static final String ARG_IDP_URL = "idpUrl";

	public static final String ARG_KEY_MANAGER_URL = "keyManagerUrl";

	public static final String ARG_SSA_URL = "ssaUrl";

	private IProNEXTAuthenticator authenticator;

	private IdpClient idpClient = new IdpClient();

	private KeyManagerClient keyManagerClient = new KeyManagerClient();

	private SsaClient ssaClient = new SsaClient();

	protected ProNEXTDevice(ProNEXTDeviceProvider provider, String id) {
		super(provider, id);
	}

	@Override
	public void configure(IArgs args) throws Exception {
		super.configure(args);
		String idpUrl = ArgTools.getString(args, ARG_IDP_URL, null);
		if (idpUrl != null) {
			setIdpClient(new IdpClient(idpUrl));
		}
		String keyManagerUrl = ArgTools.getString(args, ARG_KEY_MANAGER_URL, null);
		if (keyManagerUrl != null) {
			setKeyManagerClient(new KeyManagerClient(keyManagerUrl));
		}
		String ssaUrl = ArgTools.getString(args, ARG_SSA_URL, null);
		if (ssaUrl != null) {
			setSsaClient(new SsaClient(ssaUrl));
		}
		IProNEXTAuthenticator configured = InstanceSpec.getAsInstance(args, ARG_AUTHENTICATOR,
				IProNEXTAuthenticator.class);
		if (configured != null) {
			setAuthenticator(configured);
		}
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
