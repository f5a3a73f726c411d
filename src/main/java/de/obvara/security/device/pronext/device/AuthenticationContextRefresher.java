package de.obvara.security.device.pronext.device;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps an authentication context's token alive: refreshes it every refresh interval (seconds,
 * default 300) on a daemon thread until stopped. A failed refresh drops the token, so the next
 * use logs in again.
 */
public class AuthenticationContextRefresher {

	private static final Logger Log = LoggerFactory
			.getLogger(AuthenticationContextRefresher.class);

	private final AuthenticationContext context;

	private ScheduledExecutorService executor;

	private long refreshInterval = 300;

	public AuthenticationContextRefresher(AuthenticationContext context) {
		this.context = context;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	protected void refresh() {
		try {
			context.refresh();
		} catch (Exception e) {
			Log.warn("token refresh failed, deauthenticating", e);
			context.deauthenticate();
		}
	}

	public void setRefreshInterval(long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public synchronized void start() {
		if (executor != null || refreshInterval <= 0) {
			return;
		}
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "ProNEXT token refresh");
			thread.setDaemon(true);
			return thread;
		});
		executor.scheduleWithFixedDelay(this::refresh, refreshInterval, refreshInterval,
				TimeUnit.SECONDS);
	}

	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
