package de.obvara.tools.component;

/**
 * Expires a fixed time after its creation.
 */
public class ExpireTimeout extends ExpirationPredicate {

	private volatile long start = System.currentTimeMillis();

	private final long timeout;

	/**
	 * @param timeout
	 *            milliseconds from now until expiry
	 */
	public ExpireTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public boolean isExpired() {
		return System.currentTimeMillis() - start > timeout;
	}

	/**
	 * The timeout counts from now.
	 */
	@Override
	public void touch() {
		start = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return "timeout " + timeout + "ms"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
