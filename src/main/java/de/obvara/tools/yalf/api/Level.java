package de.obvara.tools.yalf.api;

/**
 * The level of a log entry, from the most detailed to the most severe.
 */
public enum Level {

	TRACE, DEBUG, INFO, WARN, SEVERE;

}
