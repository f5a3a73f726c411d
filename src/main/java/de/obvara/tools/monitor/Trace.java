package de.obvara.tools.monitor;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

/**
 * Records samples of what a thread does, with the milliseconds since that thread's previous
 * sample, to the logger "de.obvara.tools.monitor.Trace".
 */
public class Trace {

	static private final Trace INSTANCE = new Trace();

	static public Trace get() {
		return INSTANCE;
	}

	private final ThreadLocal<Long> lastSample = new ThreadLocal<>();

	private final ILogger log = LogTools.getLogger(Trace.class);

	/**
	 * Record a sample at a java.util.logging level (FINE and below count as DEBUG).
	 */
	public void sample(java.util.logging.Level level, String text) {
		int value = level.intValue();
		de.obvara.tools.yalf.api.Level yalfLevel;
		if (value >= java.util.logging.Level.SEVERE.intValue()) {
			yalfLevel = de.obvara.tools.yalf.api.Level.SEVERE;
		} else if (value >= java.util.logging.Level.WARNING.intValue()) {
			yalfLevel = de.obvara.tools.yalf.api.Level.WARN;
		} else if (value >= java.util.logging.Level.INFO.intValue()) {
			yalfLevel = de.obvara.tools.yalf.api.Level.INFO;
		} else if (value >= java.util.logging.Level.FINE.intValue()) {
			yalfLevel = de.obvara.tools.yalf.api.Level.DEBUG;
		} else {
			yalfLevel = de.obvara.tools.yalf.api.Level.TRACE;
		}
		sample(yalfLevel, text);
	}

	public void sample(de.obvara.tools.yalf.api.Level level, String text) {
		if (!log.isLoggable(level)) {
			return;
		}
		long now = System.currentTimeMillis();
		Long last = lastSample.get();
		lastSample.set(now);
		if (last == null) {
			log.log(level, "{} [{}]", text, Thread.currentThread().getName());
		} else {
			log.log(level, "{} [{}] +{} ms", text, Thread.currentThread().getName(), now - last);
		}
	}

}
