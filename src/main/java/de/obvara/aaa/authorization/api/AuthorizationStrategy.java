package de.obvara.aaa.authorization.api;

import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.aaa.resource.SimpleOperation;

import java.util.Objects;

/**
 * Decides whether the current caller may perform an operation on a resource. The strategy in
 * force is set by the application ({@link #set(AuthorizationStrategy)}); the initial one grants
 * every access, so a server without an authorization setup behaves as one without checks.
 */
public class AuthorizationStrategy {

	private static volatile AuthorizationStrategy current = new AuthorizationStrategy();

	public static AuthorizationStrategy get() {
		return current;
	}

	public static void set(AuthorizationStrategy strategy) {
		current = Objects.requireNonNull(strategy);
	}

	/**
	 * @throws SecurityException
	 *             if the access is not granted
	 */
	public void checkAccess(SimpleObjectResource object, SimpleOperation operation) {
		if (!isGranted(object, operation)) {
			throw new SecurityException("access denied: " + operation + " on " + object);
		}
	}

	/**
	 * Whether the access is granted; <code>true</code> here, subclasses decide.
	 */
	protected boolean isGranted(SimpleObjectResource object, SimpleOperation operation) {
		return true;
	}

}
