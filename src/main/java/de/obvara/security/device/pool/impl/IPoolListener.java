package de.obvara.security.device.pool.impl;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.preferences.IPreferences;

/**
 * The policy of a pool: fills it with applications when it starts, authenticates new entries and
 * retries failed ones.
 * 
 * @param <T>
 *            the pooled application type
 */
public interface IPoolListener<T extends ISecurityApplication> {

	/**
	 * Authenticate the application of a new entry before it is offered.
	 */
	void authenticate(GenericPool<T> pool, PoolEntry<T> entry)
			throws AcceptException, SecurityApplicationException;

	void onStartAfter(GenericPool<T> pool);

	void onStartBefore(GenericPool<T> pool);

	void onStopAfter(GenericPool<T> pool);

	void onStopBefore(GenericPool<T> pool);

	void preferencesRestore(IPreferences prefs);

	void preferencesStore(IPreferences prefs);

	/**
	 * Housekeeping, called regularly while the pool runs.
	 */
	void refresh();

	/**
	 * An entry failed and was taken out; the listener may open a replacement.
	 */
	void retry(GenericPool<T> pool, PoolEntry<T> entry);
}
