/*
 * Holds one process-wide registry, a StandardTimestampServiceRegistry until set replaces it for
 * every later caller of get.
 */
package de.obvara.security.app.timestamp;

public class TimestampServiceRegistry {

	static private ITimestampServiceRegistry Active = new StandardTimestampServiceRegistry();

	static public ITimestampServiceRegistry get() {
		return Active;
	}

	static public void set(ITimestampServiceRegistry value) {
		Active = value;
	}
}
