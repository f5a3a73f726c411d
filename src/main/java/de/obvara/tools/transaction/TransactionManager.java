package de.obvara.tools.transaction;

import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * The default {@link ITransactionManager}: a transaction per thread, with actions run when it
 * ends ({@link #onCommit(Runnable)}, {@link #onRollback(Runnable)}).
 * <p>
 * {@link #get()} returns the manager held by the {@link ServiceLocator}.
 */
public class TransactionManager implements ITransactionManager {

	static class Transaction {
		int depth;

		boolean rollbackOnly;

		final List<Runnable> onCommit = new ArrayList<>();

		final List<Runnable> onRollback = new ArrayList<>();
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
		if (--transaction.depth > 0) {
			return;
		}
		current.remove();
		if (transaction.rollbackOnly) {
			transaction.onRollback.forEach(Runnable::run);
			throw new IllegalStateException("transaction was rolled back"); //$NON-NLS-1$
		}
		transaction.onCommit.forEach(Runnable::run);
	}

	protected Transaction getTransaction() {
		Transaction transaction = current.get();
		if (transaction == null) {
			throw new IllegalStateException("no transaction"); //$NON-NLS-1$
		}
		return transaction;
	}

	@Override
	public boolean isActive() {
		return current.get() != null;
	}

	/**
	 * Run <code>action</code> when the current transaction is committed.
	 */
	public void onCommit(Runnable action) {
		getTransaction().onCommit.add(action);
	}

	/**
	 * Run <code>action</code> when the current transaction is rolled back; actions run in the
	 * reverse order of their registration.
	 */
	public void onRollback(Runnable action) {
		getTransaction().onRollback.add(0, action);
	}

	@Override
	public void rollback() {
		Transaction transaction = getTransaction();
		transaction.rollbackOnly = true;
		if (--transaction.depth > 0) {
			return;
		}
		current.remove();
		transaction.onRollback.forEach(Runnable::run);
	}
}
