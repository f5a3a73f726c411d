package de.obvara.security.device.pool.jmx;

import de.obvara.security.device.jmx.JmxCommonDeviceMBean;

/**
 * The management interface of a pool device: counts, run state and the pool commands.
 */
public interface JmxPoolDeviceMBean extends JmxCommonDeviceMBean {

	int getActiveEntryCount();

	int getEntryCount();

	int getLicensedActiveEntryCount();

	String getRunState();

	void resume();

	void start();

	void stop();

	void suspend();
}
