/*
 * Passes logging from the ILogger interface on to SLF4J. getLogger wraps the SLF4J logger of a
 * name, and each logging call forwards the message and arguments to the SLF4J method of the same
 * level. toSlf4j maps the levels, and SEVERE becomes ERROR both there and in log, so isLoggable
 * agrees with what log writes.
 */
package de.obvara.tools.yalf.common;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Obtains {@link ILogger}s; they hand on to SLF4J.
 */
public class LogTools {

	/**
	 * An {@link ILogger} on an SLF4J {@link Logger}.
	 */
	static private class Slf4jLogger implements ILogger {

		private final Logger logger;

		Slf4jLogger(Logger logger) {
			this.logger = logger;
		}

		@Override
		public void debug(String message, Object... args) {
			logger.debug(message, args);
		}

		@Override
		public void info(String message, Object... args) {
			logger.info(message, args);
		}

		@Override
		public boolean isLoggable(Level level) {
			// Goes through toSlf4j, so the check uses the same level mapping as log; a null level
			// throws a NullPointerException in the switch.
			return logger.isEnabledForLevel(toSlf4j(level));
		}

		@Override
		public void log(Level level, String message, Object... args) {
			switch (level) {
			case TRACE:
				logger.trace(message, args);
				break;
			case DEBUG:
				logger.debug(message, args);
				break;
			case INFO:
				logger.info(message, args);
				break;
			case WARN:
				logger.warn(message, args);
				break;
			// Only SEVERE reaches this branch and is written as ERROR.
			default:
				logger.error(message, args);
			}
		}

		@Override
		public void trace(String message, Object... args) {
			logger.trace(message, args);
		}

		@Override
		public String toString() {
			// The logger's name is the class name or the name given to getLogger.
			return logger.getName();
		}

		@Override
		public void warn(String message, Object... args) {
			logger.warn(message, args);
		}
	}

	static public ILogger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	static public ILogger getLogger(String name) {
		// Each call makes a new wrapper; the SLF4J logger itself comes from LoggerFactory by name.
		return new Slf4jLogger(LoggerFactory.getLogger(name));
	}

	/**
	 * The SLF4J level of <code>level</code>; {@link Level#SEVERE} is ERROR.
	 */
	static public org.slf4j.event.Level toSlf4j(Level level) {
		switch (level) {
		case TRACE:
			return org.slf4j.event.Level.TRACE;
		case DEBUG:
			return org.slf4j.event.Level.DEBUG;
		case INFO:
			return org.slf4j.event.Level.INFO;
		case WARN:
			return org.slf4j.event.Level.WARN;
		default:
			return org.slf4j.event.Level.ERROR;
		}
	}

	private LogTools() {
	}

}
