package de.obvara.tools.monitor;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Obtains the {@link IMonitor} of a name; all callers of one name share it. A monitor counts the
 * users attached and logs (at DEBUG, logger "de.obvara.tools.monitor.&lt;name&gt;") each attach
 * and detach with that count.
 */
public class MonitorTools {

	static private class Monitor implements IMonitor {

		private final AtomicInteger attached = new AtomicInteger();

		private final ILogger log;

		Monitor(String name) {
			this.log = LogTools.getLogger(MonitorTools.class.getPackageName() + "." + name);
		}

		@Override
		public void attach() {
			int count = attached.incrementAndGet();
			if (log.isLoggable(Level.DEBUG)) {
				log.debug("attach, {} attached", count);
			}
		}

		@Override
		public void detach() {
			int count = attached.updateAndGet(current -> current > 0 ? current - 1 : 0);
			if (log.isLoggable(Level.DEBUG)) {
				log.debug("detach, {} attached", count);
			}
		}

		@Override
		public String toString() {
			return log + " (" + attached.get() + " attached)";
		}
	}

	static private final Map<String, IMonitor> monitors = new ConcurrentHashMap<>();

	static public IMonitor getMonitor(String name) {
		return monitors.computeIfAbsent(String.valueOf(name), Monitor::new);
	}

	private MonitorTools() {
	}

}
