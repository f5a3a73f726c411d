package de.obvara.security.environment;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.bean.BeanContainer;

public class SecurityEnvironment {

	static private SecurityEnvironment ACTIVE = new SecurityEnvironment();

	static public SecurityEnvironment get() {
		return ACTIVE;
	}

	private IPasswordProvider passwordProvider = null;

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

	public synchronized void setPasswordProvider(
			IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}
}
