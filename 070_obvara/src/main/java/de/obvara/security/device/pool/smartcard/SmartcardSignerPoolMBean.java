/*
 * Exposes a smartcard signer pool over JMX as its pending count, pool size and a numeric state.
 * The target is held as an Object but cast to SmartcardSignerPool on every read, so it must be
 * one.
 */
package de.obvara.security.device.pool.smartcard;

import javax.management.NotificationBroadcasterSupport;

public class SmartcardSignerPoolMBean extends NotificationBroadcasterSupport
		implements SmartcardSignerPoolMBeanMBean {

	public static final int STATE_STARTED = 1;

	public static final int STATE_STOPPED = 0;

	public static final int STATE_SUSPENDED = 2;

	private final Object target;

	public SmartcardSignerPoolMBean(Object target) {
		this.target = target;
	}

	public int getPending() {
		return ((SmartcardSignerPool) getTarget()).getPending();
	}

	public int getPoolSize() {
		return ((SmartcardSignerPool) getTarget()).getPoolSize();
	}

	/**
	 * Suspension is only reported for a started pool; a stopped pool reports STATE_STOPPED even if
	 * it is flagged as suspended.
	 */
	public int getState() {
		final SmartcardSignerPool pool = ((SmartcardSignerPool) getTarget());
		if (pool.isStarted()) {
			if (pool.isSuspended()) {
				return STATE_SUSPENDED;
			}
			return STATE_STARTED;
		}
		return STATE_STOPPED;
	}

	public Object getTarget() {
		return target;
	}

}
