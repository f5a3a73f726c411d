package de.obvara.security.device.pool.impl;

import de.obvara.security.app.ISecurityApplication;

/**
 * One application of a pool. An entry is idle until acquired, then active until released; an
 * invalid entry is removed from the pool.
 * 
 * @param <T>
 *            the pooled application type
 */
public class PoolEntry<T extends ISecurityApplication> {

	private final T application;

	private final String label;

	private final GenericPool<T> pool;

	private volatile boolean active;

	private volatile boolean invalid;

	protected PoolEntry(GenericPool<T> pool, T application, String label) {
		this.pool = pool;
		this.application = application;
		this.label = label;
	}

	/**
	 * Check the entry before use: it must be valid and its application valid and not disposed. A
	 * failing entry is invalidated and handed to the pool's listener for retry.
	 */
	public boolean check() {
		if (isValid()) {
			return true;
		}
		pool.invalidate(this);
		return false;
	}

	public String getLabel() {
		return label;
	}

	public GenericPool<T> getPool() {
		return pool;
	}

	public T getSecurityApplication() {
		return application;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isValid() {
		return !invalid && !application.isDisposed() && application.isValid();
	}

	/**
	 * Give the entry back to its pool.
	 */
	public void release() {
		pool.release(this);
	}

	void setActive(boolean active) {
		this.active = active;
	}

	void setInvalid() {
		this.invalid = true;
	}

	@Override
	public String toString() {
		return "pool entry " + label;
	}
}
