package de.obvara.security.device.health;

/**
 * An object (usually a device) whose remote side a health monitor probes.
 */
public interface IHealthMonitorTarget {
}
