package de.obvara.tools.component;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * Decides whether something has expired. Predicates combine with {@link #createAnd} and
 * {@link #createOr}; {@link #create(IArgs, ExpirationPredicate)} builds one from arguments.
 */
public abstract class ExpirationPredicate {

	/** Milliseconds after which the object expires. */
	public static final String ARG_TIMEOUT = "timeout"; //$NON-NLS-1$

	/** Number of uses after which the object expires. */
	public static final String ARG_USAGE = "usage"; //$NON-NLS-1$

	/**
	 * A predicate from args: {@link #ARG_TIMEOUT} gives an {@link ExpireTimeout},
	 * {@link #ARG_USAGE} an {@link ExpireUsage}; with both, the first to expire wins. Without
	 * either (or without args) defaultValue is returned.
	 */
	public static ExpirationPredicate create(IArgs args, ExpirationPredicate defaultValue) {
		if (args == null) {
			return defaultValue;
		}
		ExpirationPredicate result = null;
		int timeout = ArgTools.getInt(args, ARG_TIMEOUT, -1);
		if (timeout >= 0) {
			result = new ExpireTimeout(timeout);
		}
		int usage = ArgTools.getInt(args, ARG_USAGE, -1);
		if (usage >= 0) {
			result = createOr(result, new ExpireUsage(usage));
		}
		return result == null ? defaultValue : result;
	}

	/**
	 * Expired when both are expired. A null operand is left out.
	 */
	public static ExpirationPredicate createAnd(final ExpirationPredicate p1, final ExpirationPredicate p2) {
		if (p1 == null) {
			return p2;
		}
		if (p2 == null) {
			return p1;
		}
		return new ExpirationPredicate() {
			@Override
			public boolean isExpired() {
				// both are asked, so that each counts its use
				boolean e1 = p1.isExpired();
				boolean e2 = p2.isExpired();
				return e1 && e2;
			}

			@Override
			public void touch() {
				p1.touch();
				p2.touch();
			}

			@Override
			public String toString() {
				return "(" + p1 + " and " + p2 + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		};
	}

	/**
	 * Expired when either is expired. A null operand is left out.
	 */
	public static ExpirationPredicate createOr(final ExpirationPredicate p1, final ExpirationPredicate p2) {
		if (p1 == null) {
			return p2;
		}
		if (p2 == null) {
			return p1;
		}
		return new ExpirationPredicate() {
			@Override
			public boolean isExpired() {
				// both are asked, so that each counts its use
				boolean e1 = p1.isExpired();
				boolean e2 = p2.isExpired();
				return e1 || e2;
			}

			@Override
			public void touch() {
				p1.touch();
				p2.touch();
			}

			@Override
			public String toString() {
				return "(" + p1 + " or " + p2 + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		};
	}

	public abstract boolean isExpired();

	/**
	 * The object is used now; a predicate that counts from the last use starts again. The base
	 * does nothing.
	 */
	public void touch() {
	}

}
