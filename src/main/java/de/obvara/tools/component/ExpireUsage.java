package de.obvara.tools.component;

/**
 * Expires after a number of uses; each call of {@link #isExpired()} is a use.
 */
public class ExpireUsage extends ExpirationPredicate {

	private final int usage;

	private int used;

	/**
	 * @param usage
	 *            the number of uses allowed
	 */
	public ExpireUsage(int usage) {
		this.usage = usage;
	}

	@Override
	synchronized public boolean isExpired() {
		used++;
		return used > usage;
	}

	@Override
	public String toString() {
		return "usage " + usage; //$NON-NLS-1$
	}

}
