package de.obvara.security.device.health;

import de.obvara.tools.functor.IArgs;

/**
 * Probes the health of a target (usually the service behind a device) and remembers the outcome
 * of the last probe.
 * 
 * @param <T>
 *            the type of the monitored target
 */
public interface IHealthMonitor<T> {

	/**
	 * The failure of the last probe, null if it succeeded or none ran yet.
	 */
	Throwable getFailure();

	T getTarget();

	/**
	 * true unless the last probe failed.
	 */
	boolean isHealthy();

	/**
	 * Configure the monitor from arguments.
	 */
	void setArgs(IArgs args);

	void setTarget(T target);

	/**
	 * Start probing.
	 */
	void start();

	/**
	 * Stop probing.
	 */
	void stop();
}
