/*
 * Lets scripts log through an SLF4J logger whose name is set at construction. Any CharSequence is
 * accepted as the message pattern with placeholders, and severe maps to the error level.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConformityCheckerLogger {

	private final Logger Log;

	public ConformityCheckerLogger(String name) {
		this.Log = LoggerFactory.getLogger(name);
	}

	public void debug(CharSequence msg, Object... args) {
		Log.debug(msg.toString(), args);
	}

	public void info(CharSequence msg, Object... args) {
		Log.info(msg.toString(), args);
	}

	public void severe(CharSequence msg, Object... args) {
		Log.error(msg.toString(), args);
	}

	public void trace(CharSequence msg, Object... args) {
		Log.trace(msg.toString(), args);
	}

	public void warn(CharSequence msg, Object... args) {
		Log.warn(msg.toString(), args);
	}

}
