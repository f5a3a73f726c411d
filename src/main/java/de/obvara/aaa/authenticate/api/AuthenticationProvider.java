package de.obvara.aaa.authenticate.api;

import de.obvara.tools.concurrent.ForwardedThreadLocal;

/**
 * The authentication the current thread (and the work it forwards) runs with.
 */
public class AuthenticationProvider {

	private static final AuthenticationProvider INSTANCE = new AuthenticationProvider();

	public static AuthenticationProvider get() {
		return INSTANCE;
	}

	private final ThreadLocal<IAuthentication> current = new ForwardedThreadLocal<>();

	protected AuthenticationProvider() {
		super();
	}

	/**
	 * The current authentication; <code>null</code> if none is set.
	 */
	public IAuthentication getAuthentication() {
		return current.get();
	}

	/**
	 * Sets (or with null clears) the current authentication.
	 */
	public void setAuthentication(IAuthentication authentication) {
		if (authentication == null) {
			current.remove();
		} else {
			current.set(authentication);
		}
	}

}
