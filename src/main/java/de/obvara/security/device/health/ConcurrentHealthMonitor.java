package de.obvara.security.device.health;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A health monitor that probes on its own daemon thread every "interval" seconds (arg, default
 * 60). Subclasses implement {@link #monitor()} and report with {@link #success()} or
 * {@link #fail(Throwable)}; the monitor is healthy until a probe fails.
 * 
 * @param <T>
 *            the type of the monitored target
 */
public abstract class ConcurrentHealthMonitor<T> implements IHealthMonitor<T> {

	public static final String ARG_INTERVAL = "interval";

	public static final int DEFAULT_INTERVAL_SECONDS = 60;

	private static final Logger Log = LoggerFactory
			.getLogger(ConcurrentHealthMonitor.class);

	private volatile Throwable failure;

	private volatile boolean healthy = true;

	private int interval = DEFAULT_INTERVAL_SECONDS;

	private ScheduledExecutorService executor;

	private ScheduledFuture<?> future;

	private T target;

	protected ConcurrentHealthMonitor() {
		super();
	}

	/**
	 * Record a failed probe.
	 */
	protected void fail(Throwable cause) {
		if (healthy) {
			Log.warn("health check of {} failed: {}", target, cause == null ? null
					: cause.getMessage());
		}
		this.failure = cause;
		this.healthy = false;
	}

	@Override
	public Throwable getFailure() {
		return failure;
	}

	public int getInterval() {
		return interval;
	}

	@Override
	public T getTarget() {
		return target;
	}

	@Override
	public boolean isHealthy() {
		return healthy;
	}

	/**
	 * Probe once, reporting with success() or fail().
	 */
	protected abstract void monitor();

	/**
	 * Probe once now, in the calling thread; an escaping exception counts as failure.
	 */
	public void probe() {
		try {
			monitor();
		} catch (RuntimeException e) {
			fail(e);
		}
	}

	@Override
	public void setArgs(IArgs args) {
		if (args != null) {
			setInterval(ArgTools.getInt(args, ARG_INTERVAL, interval));
		}
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	@Override
	public void setTarget(T target) {
		this.target = target;
	}

	@Override
	public synchronized void start() {
		if (future != null) {
			return;
		}
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "health monitor " + target);
			thread.setDaemon(true);
			return thread;
		});
		future = executor.scheduleWithFixedDelay(this::probe, 0,
				Math.max(1, interval), TimeUnit.SECONDS);
	}

	@Override
	public synchronized void stop() {
		if (future != null) {
			future.cancel(true);
			future = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Record a successful probe.
	 */
	protected void success() {
		if (!healthy) {
			Log.info("health check of {} succeeded again", target);
		}
		this.failure = null;
		this.healthy = true;
	}
}
