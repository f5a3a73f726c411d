/*
 * Exposes two int properties, a restriction count and a restriction time, each readable and
 * writable.
 */
package de.obvara.security.device.common;

public interface IRestrictedDevice {
	int getRestrictionCount();

	int getRestrictionTime();

	void setRestrictionCount(int restrictionCount);

	void setRestrictionTime(int restrictionTime);
}
