package de.obvara.tools.transaction;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Demarcates the transaction of the current thread.
 * <p>
 * Transactions nest: an inner {@link #begin()} joins the outer transaction, and only the
 * outermost {@link #commit()} ends it. A {@link #rollback()} at any depth marks the whole
 * transaction as rolled back.
 */
@ServiceImplementation(TransactionManager.class)
public interface ITransactionManager {

	/**
	 * Begin (or join) the transaction of the current thread.
	 */
	public void begin();

	/**
	 * End the current (nested) transaction successfully.
	 *
	 * @throws IllegalStateException
	 *             if there is no transaction, or if it was rolled back (the transaction is ended
	 *             all the same).
	 */
	public void commit();

	/**
	 * End the current (nested) transaction, undoing the whole transaction.
	 *
	 * @throws IllegalStateException
	 *             if there is no transaction.
	 */
	public void rollback();
}
