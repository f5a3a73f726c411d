package de.obvara.tools.component;

/**
 * An object that expires, for example a session after a timeout.
 */
public interface IExpirationSupport {

	public boolean isExpired();

}
