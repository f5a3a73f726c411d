package de.obvara.security.device.pool.common;

/**
 * One usable member of a {@link CommonSecurityFunctorPool}, e.g. a logged-on signature key. It
 * wears out: it becomes invalid after its maximum uptime (ms) or its maximum number of uses
 * (-1 means no limit), and when disposed.
 */
public abstract class CommonSecurityFunctor {

	private final CommonSecurityFunctorPool pool;

	private final long created = System.currentTimeMillis();

	private boolean disposed;

	private long maxUptime = -1;

	private int maxUsageCount = -1;

	private int notificationPercentage = -1;

	private boolean notified;

	private int usageCount;

	protected CommonSecurityFunctor(CommonSecurityFunctorPool pool) {
		super();
		this.pool = pool;
	}

	/**
	 * Releases what the functor holds; called once by {@link #dispose()}.
	 */
	protected void basicDispose() {
		// subclasses release their resources
	}

	public final synchronized void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		basicDispose();
	}

	public abstract String getLabel();

	public long getMaxUptime() {
		return maxUptime;
	}

	public int getMaxUsageCount() {
		return maxUsageCount;
	}

	public int getNotificationPercentage() {
		return notificationPercentage;
	}

	public CommonSecurityFunctorPool getPool() {
		return pool;
	}

	public long getUptime() {
		return System.currentTimeMillis() - created;
	}

	public synchronized int getUsageCount() {
		return usageCount;
	}

	/**
	 * Counts one use. When the uses reach the notification percentage of the maximum, the pool
	 * sends a notification once.
	 */
	public void incrementUsageCount() {
		boolean notify;
		synchronized (this) {
			usageCount++;
			notify = !notified && maxUsageCount > 0 && notificationPercentage >= 0
					&& usageCount * 100 >= maxUsageCount * notificationPercentage;
			if (notify) {
				notified = true;
			}
		}
		if (notify) {
			pool.mbeanSendNotification("device.usageCountWarning", //$NON-NLS-1$
					getLabel() + ": " + usageCount + "/" + maxUsageCount); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public synchronized boolean isDisposed() {
		return disposed;
	}

	/**
	 * False once disposed, after the maximum uptime or after the maximum number of uses.
	 */
	public synchronized boolean isValid() {
		if (disposed) {
			return false;
		}
		if (maxUptime != -1 && getUptime() >= maxUptime) {
			return false;
		}
		return maxUsageCount == -1 || usageCount < maxUsageCount;
	}

	public void setMaxUptime(long maxUptime) {
		this.maxUptime = maxUptime;
	}

	public void setMaxUsageCount(int maxUsageCount) {
		this.maxUsageCount = maxUsageCount;
	}

	public void setNotificationPercentage(int notificationPercentage) {
		this.notificationPercentage = notificationPercentage;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getLabel() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
