package de.obvara.tools.monitor;

/**
 * Watches a named activity: users attach while they take part and detach afterwards.
 */
public interface IMonitor {

	public void attach();

	public void detach();

}
