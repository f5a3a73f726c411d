package de.obvara.tools.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * The {@link MemoryLogHandler}s of the application by id. The id is the name of the
 * java.util.logging logger the handler records ("" for all); a handler is created and added to
 * that logger when it is first looked up.
 */
public class MemoryLogRegistry {

	static private final MemoryLogRegistry INSTANCE = new MemoryLogRegistry();

	static public MemoryLogRegistry get() {
		return INSTANCE;
	}

	private final Map<String, MemoryLogHandler> handlers = new ConcurrentHashMap<>();

	private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

	/**
	 * The handler of <code>id</code> (<code>null</code> is "").
	 */
	public MemoryLogHandler lookup(String id) {
		String name = id == null ? "" : id;
		return handlers.computeIfAbsent(name, key -> {
			MemoryLogHandler handler = new MemoryLogHandler();
			Logger logger = Logger.getLogger(key);
			loggers.put(key, logger);
			logger.addHandler(handler);
			return handler;
		});
	}

}
