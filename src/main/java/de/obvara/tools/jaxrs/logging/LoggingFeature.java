package de.obvara.tools.jaxrs.logging;

import jakarta.ws.rs.core.Feature;
import jakarta.ws.rs.core.FeatureContext;

import java.util.logging.LogRecord;

import org.slf4j.Logger;
import org.slf4j.event.Level;

/**
 * Jersey's request/response logging (client or server) written to an SLF4J {@link Logger}.
 * <p>
 * It hands on to {@link org.glassfish.jersey.logging.LoggingFeature}, giving it a
 * java.util.logging logger that forwards each record to the SLF4J logger at the configured level.
 */
public class LoggingFeature implements Feature {

	/**
	 * How much of a message is logged.
	 */
	public enum Verbosity {
		/** Headers only. */
		HEADERS_ONLY,
		/** Headers, and the entity if it is text. */
		PAYLOAD_TEXT,
		/** Headers and any entity. */
		PAYLOAD_ANY
	}

	/**
	 * A java.util.logging logger writing to an SLF4J logger at one level.
	 */
	static class ForwardLogger extends java.util.logging.Logger {

		private final Logger target;

		private final Level level;

		ForwardLogger(Logger target, Level level) {
			super(target.getName(), null);
			this.target = target;
			this.level = level;
		}

		@Override
		public boolean isLoggable(java.util.logging.Level julLevel) {
			return target.isEnabledForLevel(level);
		}

		@Override
		public void log(LogRecord record) {
			if (isLoggable(record.getLevel())) {
				target.atLevel(level).setCause(record.getThrown()).log(record.getMessage());
			}
		}
	}

	private final org.glassfish.jersey.logging.LoggingFeature delegate;

	/**
	 * @param logger
	 *            the logger written to
	 * @param level
	 *            the level of the log entries
	 * @param verbosity
	 *            what is logged
	 * @param maxEntitySize
	 *            the number of entity bytes logged at most
	 */
	public LoggingFeature(Logger logger, Level level, Verbosity verbosity, int maxEntitySize) {
		super();
		delegate = new org.glassfish.jersey.logging.LoggingFeature(new ForwardLogger(logger, level),
				java.util.logging.Level.INFO,
				org.glassfish.jersey.logging.LoggingFeature.Verbosity.valueOf(verbosity.name()), maxEntitySize);
	}

	@Override
	public boolean configure(FeatureContext context) {
		return delegate.configure(context);
	}
}
