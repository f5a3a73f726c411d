package de.obvara.tools.yalf.api;

/**
 * A logger. Messages may hold <code>{}</code> placeholders that are replaced by the arguments in
 * turn; a last argument that is a {@link Throwable} is logged as the cause.
 */
public interface ILogger {

	public void debug(String message, Object... args);

	public void info(String message, Object... args);

	public boolean isLoggable(Level level);

	public void log(Level level, String message, Object... args);

	public void trace(String message, Object... args);

	public void warn(String message, Object... args);

}
