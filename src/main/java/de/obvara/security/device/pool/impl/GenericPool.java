package de.obvara.security.device.pool.impl;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.ResumedEvent;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.event.SuspendedEvent;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.preferences.IPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of open, authenticated security applications (for example signers of several cards)
 * shared by many users. Callers {@link #acquire()} an idle entry and release it afterwards.
 * <p>
 * The number of entries active at the same time is limited by maxActiveEntryCount and by the
 * licence: the account {@link #LIC_ACCOUNT_ACTIVE_ENTRIES} of the pool's licence product grants
 * the count; without a licence granting it no entry can be active. Its run state is "stopped",
 * "started" or "suspended"; only a started pool hands out entries.
 * 
 * @param <T>
 *            the pooled application type
 */
public class GenericPool<T extends ISecurityApplication> implements
		INotificationSupport {

	public static final String LIC_ACCOUNT_ACTIVE_ENTRIES = "de.obvara.security.device.pool.activeEntries";

	public static final String STATE_STARTED = "started";

	public static final String STATE_STOPPED = "stopped";

	public static final String STATE_SUSPENDED = "suspended";

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final List<PoolEntry<T>> entries = new ArrayList<>();

	private final Object lock = new Object();

	private boolean autoStart;

	private String label;

	private LicenseProduct licenseProduct;

	private int maxActiveEntryCount = -1;

	private int maxEntryCount = -1;

	private int pending;

	private IPoolListener<T> poolListener;

	private String state = STATE_STOPPED;

	public GenericPool(String label) {
		this.label = label;
	}

	/**
	 * Take <code>application</code> into the pool as a new idle entry. The listener authenticates
	 * it first.
	 */
	public PoolEntry<T> addApplication(T application, String label)
			throws AcceptException {
		PoolEntry<T> entry = new PoolEntry<>(this, application, label);
		synchronized (lock) {
			if (maxEntryCount >= 0 && entries.size() >= maxEntryCount) {
				throw new AcceptException("pool '" + getLabel() + "' is full ("
						+ maxEntryCount + " entries)");
			}
		}
		if (poolListener != null) {
			try {
				poolListener.authenticate(this, entry);
			} catch (SecurityApplicationException e) {
				throw new AcceptException("can't authenticate " + label, e);
			}
		}
		synchronized (lock) {
			if (maxEntryCount >= 0 && entries.size() >= maxEntryCount) {
				throw new AcceptException("pool '" + getLabel() + "' is full ("
						+ maxEntryCount + " entries)");
			}
			entries.add(entry);
		}
		return entry;
	}

	/**
	 * Take an idle, valid entry for exclusive use; null if none is available now (pool not
	 * started, all entries busy, or the licensed or configured number of active entries is
	 * reached).
	 */
	public PoolEntry<T> acquire() {
		synchronized (lock) {
			if (!STATE_STARTED.equals(state)) {
				return null;
			}
			int limit = getEffectiveActiveLimit();
			if (limit >= 0 && getActiveEntryCount() >= limit) {
				pending++;
				return null;
			}
			for (PoolEntry<T> entry : new ArrayList<>(entries)) {
				if (!entry.isActive()) {
					if (!entry.isValid()) {
						invalidate(entry);
						continue;
					}
					entry.setActive(true);
					if (pending > 0) {
						pending--;
					}
					return entry;
				}
			}
			pending++;
			return null;
		}
	}

	@Override
	public <E extends Event> void addNotificationListener(
			EventType<? extends E> type, INotificationListener<E> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	public int getActiveEntryCount() {
		synchronized (lock) {
			int count = 0;
			for (PoolEntry<T> entry : entries) {
				if (entry.isActive()) {
					count++;
				}
			}
			return count;
		}
	}

	protected int getEffectiveActiveLimit() {
		int licensed = getLicensedActiveEntryCount();
		if (maxActiveEntryCount < 0) {
			return licensed;
		}
		if (licensed < 0) {
			return maxActiveEntryCount;
		}
		return Math.min(licensed, maxActiveEntryCount);
	}

	/**
	 * A copy of the entries.
	 */
	public List<PoolEntry<T>> getEntries() {
		synchronized (lock) {
			return new ArrayList<>(entries);
		}
	}

	public int getEntryCount() {
		synchronized (lock) {
			return entries.size();
		}
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The number of entries the licence allows to be active at once (-1 unlimited); 0 without a
	 * licence product or without a licence granting the account.
	 */
	public int getLicensedActiveEntryCount() {
		if (licenseProduct == null || licenseProduct == LicenseProduct.NA) {
			return 0;
		}
		ILicenseAccount account = licenseProduct.getAccount(LIC_ACCOUNT_ACTIVE_ENTRIES);
		account.setDefaultValueUnit(0, LicensePropertyUnit.NONE);
		return account.getLimit();
	}

	public LicenseProduct getLicenseProduct() {
		return licenseProduct;
	}

	public int getMaxActiveEntryCount() {
		return maxActiveEntryCount;
	}

	public int getMaxEntryCount() {
		return maxEntryCount;
	}

	/**
	 * The number of requests that found no entry since the last successful acquire.
	 */
	public int getPending() {
		synchronized (lock) {
			return pending;
		}
	}

	public IPoolListener<T> getPoolListener() {
		return poolListener;
	}

	/**
	 * "started", "suspended" or "stopped".
	 */
	public String getState() {
		synchronized (lock) {
			return state;
		}
	}

	/**
	 * Take a failed entry out of the pool, dispose its application and tell the listener.
	 */
	protected void invalidate(PoolEntry<T> entry) {
		boolean removed;
		synchronized (lock) {
			entry.setInvalid();
			entry.setActive(false);
			removed = entries.remove(entry);
		}
		if (removed) {
			try {
				entry.getSecurityApplication().dispose();
			} catch (RuntimeException e) {
				// disposing a broken application may fail, it is gone anyway
			}
			if (poolListener != null) {
				poolListener.retry(this, entry);
			}
		}
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public boolean isSuspended() {
		return STATE_SUSPENDED.equals(getState());
	}

	public void preferencesRestore(IPreferences prefs) {
		setAutoStart(prefs.getBoolean("autoStart", autoStart));
		setMaxEntryCount(prefs.getInt("maxEntryCount", maxEntryCount));
		setMaxActiveEntryCount(prefs.getInt("maxActiveEntryCount", maxActiveEntryCount));
	}

	public void preferencesStore(IPreferences prefs) {
		prefs.putBoolean("autoStart", autoStart);
		prefs.putInt("maxEntryCount", maxEntryCount);
		prefs.putInt("maxActiveEntryCount", maxActiveEntryCount);
	}

	/**
	 * Give an acquired entry back.
	 */
	protected void release(PoolEntry<T> entry) {
		synchronized (lock) {
			entry.setActive(false);
		}
	}

	@Override
	public <E extends Event> void removeNotificationListener(
			EventType<? extends E> type, INotificationListener<E> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Hand out entries again after {@link #suspend()}.
	 */
	public void resume() {
		synchronized (lock) {
			if (!STATE_SUSPENDED.equals(state)) {
				return;
			}
			state = STATE_STARTED;
		}
		dispatcher.triggerEvent(new ResumedEvent(this));
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLicenseProduct(LicenseProduct licenseProduct) {
		this.licenseProduct = licenseProduct;
	}

	public void setMaxActiveEntryCount(int maxActiveEntryCount) {
		this.maxActiveEntryCount = maxActiveEntryCount;
	}

	public void setMaxEntryCount(int maxEntryCount) {
		this.maxEntryCount = maxEntryCount;
	}

	public void setPoolListener(IPoolListener<T> poolListener) {
		this.poolListener = poolListener;
	}

	/**
	 * Start the pool: the listener fills it, then entries are handed out.
	 */
	public void start() {
		synchronized (lock) {
			if (!STATE_STOPPED.equals(state)) {
				return;
			}
		}
		if (poolListener != null) {
			poolListener.onStartBefore(this);
		}
		synchronized (lock) {
			state = STATE_STARTED;
		}
		if (poolListener != null) {
			poolListener.onStartAfter(this);
		}
		dispatcher.triggerEvent(new StartedEvent(this));
	}

	/**
	 * Stop the pool: all entries are disposed and removed.
	 */
	public void stop() {
		synchronized (lock) {
			if (STATE_STOPPED.equals(state)) {
				return;
			}
		}
		if (poolListener != null) {
			poolListener.onStopBefore(this);
		}
		List<PoolEntry<T>> old;
		synchronized (lock) {
			state = STATE_STOPPED;
			old = new ArrayList<>(entries);
			entries.clear();
			pending = 0;
		}
		for (PoolEntry<T> entry : old) {
			entry.setInvalid();
			try {
				entry.getSecurityApplication().dispose();
			} catch (RuntimeException e) {
				// ignore, the entry is gone
			}
		}
		if (poolListener != null) {
			poolListener.onStopAfter(this);
		}
		dispatcher.triggerEvent(new StoppedEvent(this));
	}

	/**
	 * Stop handing out entries; the entries stay open.
	 */
	public void suspend() {
		synchronized (lock) {
			if (!STATE_STARTED.equals(state)) {
				return;
			}
			state = STATE_SUSPENDED;
		}
		dispatcher.triggerEvent(new SuspendedEvent(this));
	}

	@Override
	public String toString() {
		return "pool " + label;
	}
}
