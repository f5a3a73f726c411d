package de.obvara.spring.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.InitializingBean;

/**
 * A bean writing one message to the log when it is created, e.g. a warning about the active
 * configuration.
 */
public class LogMessage implements InitializingBean {

	private static final Logger Log = LoggerFactory.getLogger(LogMessage.class);

	private final Level level;

	private final String message;

	/**
	 * @param level
	 *            the level name ("ERROR", "WARN", "INFO", "DEBUG", "TRACE")
	 * @param message
	 *            the message
	 */
	public LogMessage(String level, String message) {
		super();
		this.level = Level.valueOf(level.trim().toUpperCase());
		this.message = message;
	}

	@Override
	public void afterPropertiesSet() {
		Log.atLevel(level).log(message);
	}

	public Level getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}
}
