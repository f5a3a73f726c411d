/*
 * Exposes a pool device over JMX by forwarding each attribute read and command to the device's
 * pool. Every call reads live pool state, and nothing is held here.
 */
package de.obvara.security.device.pool.jmx;

import de.obvara.security.device.jmx.JmxCommonDevice;
import de.obvara.security.device.pool.device.PoolDevice;

/**
 * The JMX MBean of a pool device; start, stop, suspend and resume act on its pool.
 */
public class JmxPoolDevice extends JmxCommonDevice<PoolDevice> implements
		JmxPoolDeviceMBean {

	public JmxPoolDevice(PoolDevice device) {
		super(device);
	}

	@Override
	public int getActiveEntryCount() {
		return getDevice().getPool().getActiveEntryCount();
	}

	@Override
	public int getEntryCount() {
		return getDevice().getPool().getEntryCount();
	}

	@Override
	public int getLicensedActiveEntryCount() {
		// Returns 0 when the pool has no licence product or the licence does not grant the
		// account.
		return getDevice().getPool().getLicensedActiveEntryCount();
	}

	@Override
	public String getRunState() {
		// Returns "started", "suspended" or "stopped".
		return getDevice().getPool().getState();
	}

	@Override
	public void resume() {
		getDevice().getPool().resume();
	}

	@Override
	public void start() {
		// The pool checks its own state first, so a start, stop, suspend or resume in the wrong
		// state returns without effect.
		getDevice().getPool().start();
	}

	@Override
	public void stop() {
		getDevice().getPool().stop();
	}

	@Override
	public void suspend() {
		getDevice().getPool().suspend();
	}
}
