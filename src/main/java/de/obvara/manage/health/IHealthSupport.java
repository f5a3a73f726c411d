package de.obvara.manage.health;

/**
 * An object that can report its health.
 */
public interface IHealthSupport {

	/**
	 * A fresh snapshot of the current health.
	 */
	IHealthObject getHealth();
}
