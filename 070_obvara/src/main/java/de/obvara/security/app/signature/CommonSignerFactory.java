package de.obvara.security.app.signature;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.function.Supplier;

public abstract class CommonSignerFactory<D extends CommonDevice, T extends CommonSecurityApplication> extends
		CommonSecurityApplicationFactory<D, T> {
	@SuppressWarnings("unchecked")
	@Override
	public Class<T> getResultType() {
		// Always returns ISigner.class whatever T is; the unchecked cast is what lets this compile
		// for subtypes.
		return (Class<T>) (Class<?>) ISigner.class;
	}

	/**
	 * The secret <code>name</code> given in the args, else the one cached under the key
	 * <code>cacheKey</code> supplies (null for none), each as far as the device provider allows
	 * secrets from the API and from the cache; null or empty if there is none.
	 */
	protected Secret getSecret(IArgs args, String name, Supplier<String> cacheKey) {
		CommonDeviceProvider<?> provider = getDeviceProvider() instanceof CommonDeviceProvider
				? (CommonDeviceProvider<?>) getDeviceProvider() : null;
		Secret secret = null;
		if (provider == null || provider.isAllowSecretFromAPI()) {
			secret = ArgTools.getSecretHide(args, name, Secret.EMPTY);
		}
		if (CryptoTools.isEmpty(secret) && (provider == null || provider.isAllowSecretFromCache())) {
			String key = cacheKey.get();
			secret = key == null ? secret : SecurityEnvironment.get().getSecret(key);
		}
		return secret;
	}
}
