/*
 * Collects a pool's entry counts, pending requests and run state as bean properties, and derives a
 * status that starts from the common device status.
 */
package de.obvara.security.device.pool.health;

import de.obvara.security.device.health.CommonDeviceHealth;

/**
 * The health of a pool device: the device health plus the pool's entry counts and run state.
 * A pool that is not started, or that has no entry it may use, is DOWN.
 */
public class PoolDeviceHealth extends CommonDeviceHealth {

	/**
	 * Only entryCount, licensedActiveEntryCount and runState affect computeStatus; the active,
	 * maximum and pending values are only reported.
	 */
	private int activeEntryCount;

	private int entryCount;

	private int licensedActiveEntryCount;

	private int maxActiveEntryCount;

	private int maxEntryCount;

	private int pending;

	private String runState;

	@Override
	public String computeStatus() {
		String status = super.computeStatus();
		// A status other than UP from the device checks is returned unchanged, so the pool values
		// can only lower UP to DOWN.
		if (!STATUS_UP.equals(status)) {
			return status;
		}
		// The result is DOWN for any run state but "started" (a null state too, since equals is
		// called on the literal), for zero entries or for zero licensed active entries. A negative
		// licensed count passes, so started, 3 entries and -1 licensed give UP.
		if (!"started".equals(runState) || entryCount == 0
				|| licensedActiveEntryCount == 0) {
			return STATUS_DOWN;
		}
		return STATUS_UP;
	}

	public int getActiveEntryCount() {
		return activeEntryCount;
	}

	public int getEntryCount() {
		return entryCount;
	}

	public int getLicensedActiveEntryCount() {
		return licensedActiveEntryCount;
	}

	public int getMaxActiveEntryCount() {
		return maxActiveEntryCount;
	}

	public int getMaxEntryCount() {
		return maxEntryCount;
	}

	public int getPending() {
		return pending;
	}

	public String getRunState() {
		return runState;
	}

	public void setActiveEntryCount(int activeEntryCount) {
		this.activeEntryCount = activeEntryCount;
	}

	public void setEntryCount(int entryCount) {
		this.entryCount = entryCount;
	}

	public void setLicensedActiveEntryCount(int licensedActiveEntryCount) {
		this.licensedActiveEntryCount = licensedActiveEntryCount;
	}

	public void setMaxActiveEntryCount(int maxActiveEntryCount) {
		this.maxActiveEntryCount = maxActiveEntryCount;
	}

	public void setMaxEntryCount(int maxEntryCount) {
		this.maxEntryCount = maxEntryCount;
	}

	public void setPending(int pending) {
		this.pending = pending;
	}

	public void setRunState(String runState) {
		this.runState = runState;
	}
}
