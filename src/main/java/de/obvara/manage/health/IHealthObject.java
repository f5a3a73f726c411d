package de.obvara.manage.health;

/**
 * A snapshot of the health of a managed object. Its bean properties are the health details; the
 * status is computed from them.
 */
public interface IHealthObject {

	/**
	 * The status in the terms of Spring Boot Actuator: "UP", "DOWN", "OUT_OF_SERVICE" or
	 * "UNKNOWN".
	 */
	String computeStatus();
}
