/*
 * Tracks a per-thread transaction in a ThreadLocal: begin creates the record or raises its depth,
 * while commit and rollback lower it and remove the record at zero. A rollback at any depth sets
 * rollbackOnly, so the outermost commit then throws.
 */
package de.obvara.tools.transaction;

import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * The default {@link ITransactionManager}: a transaction per thread.
 * <p>
 * {@link #get()} returns the manager held by the {@link ServiceLocator}.
 */
public class TransactionManager implements ITransactionManager {

	static class Transaction {
		int depth;

		boolean rollbackOnly;
	}

	static public ITransactionManager get() {
		return ServiceLocator.get().get(ITransactionManager.class);
	}

	private final ThreadLocal<Transaction> current = new ThreadLocal<>();

	public TransactionManager() {
		super();
	}

	@Override
	public void begin() {
		Transaction transaction = current.get();
		if (transaction == null) {
			transaction = new Transaction();
			current.set(transaction);
		}
		transaction.depth++;
	}

	@Override
	public void commit() {
		Transaction transaction = getTransaction();
		// Example: begin, begin gives depth 2; the first commit drops it to 1 and returns, the
		// second to 0 and ends the transaction.
		if (--transaction.depth > 0) {
			return;
		}
		// Removed before the check, so the thread has no transaction afterwards even when this
		// commit throws.
		current.remove();
		if (transaction.rollbackOnly) {
			throw new IllegalStateException("transaction was rolled back"); //$NON-NLS-1$
		}
	}

	protected Transaction getTransaction() {
		Transaction transaction = current.get();
		if (transaction == null) {
			throw new IllegalStateException("no transaction"); //$NON-NLS-1$
		}
		return transaction;
	}



	@Override
	public void rollback() {
		Transaction transaction = getTransaction();
		transaction.rollbackOnly = true;
		if (--transaction.depth > 0) {
			return;
		}
		current.remove();
	}
}
