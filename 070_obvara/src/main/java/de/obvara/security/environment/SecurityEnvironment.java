package de.obvara.security.environment;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.crypto.Secret;

import java.util.HashMap;
import java.util.Map;

public class SecurityEnvironment {

	static private SecurityEnvironment ACTIVE = new SecurityEnvironment();

	static public SecurityEnvironment get() {
		return ACTIVE;
	}

	private IPasswordProvider passwordProvider = null;

	/**
	 * Cached secrets by the unique identifier of their certificate.
	 */
	private final Map<String, Secret> secrets = new HashMap<String, Secret>();

	/**
	 * Default constructor.
	 */
	protected SecurityEnvironment() {
		super();
	}

	/**
	 * Looks up the "passwordProvider" bean on first use and caches it. If the lookup yields null,
	 * the next call looks it up again. Synchronized together with the setter.
	 */
	public synchronized IPasswordProvider getPasswordProvider() {
		if (passwordProvider == null) {
			passwordProvider = (IPasswordProvider) BeanContainer.get()
					.lookupBean("passwordProvider", IPasswordProvider.class);
		}
		return passwordProvider;
	}

	/**
	 * The secret cached for the certificate with unique identifier <code>id</code>, null if none.
	 */
	public synchronized Secret getSecret(String id) {
		return id == null ? null : secrets.get(id);
	}

	/**
	 * Forget the secret cached for <code>id</code>.
	 */
	public synchronized void clearSecret(String id) {
		if (id != null) {
			secrets.remove(id);
		}
	}

	public synchronized void setPasswordProvider(
			IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}
}
