package de.obvara.tools.correlation;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Holds the correlation id of the current unit of work (a call, a flow), which ties together the
 * log entries and the requests made on its behalf.
 * <p>
 * A correlation id is a chain: each id added extends it, like "c9f2:flow17".
 */
@ServiceImplementation(ThreadLocalCorrelationProvider.class)
public interface ICorrelationProvider {

	/**
	 * Told about each change of the correlation id.
	 */
	public interface IChangeListener {

		/**
		 * The correlation id changed from <code>oldId</code> to <code>newId</code> (each may be
		 * null).
		 */
		public void correlationChanged(String oldId, String newId);
	}

	/** The separator between the ids of the chain. */
	public static final String SEPARATOR = ":"; //$NON-NLS-1$

	/**
	 * Extend the current correlation id by <code>id</code>. An id already in the chain, or
	 * empty, is not added again.
	 */
	public void addCorrelationId(String id);

	public void addChangeListener(IChangeListener listener);

	/**
	 * Forget the current correlation id.
	 */
	public void clearCorrelationId();

	/**
	 * The current correlation id, or null.
	 */
	public String getCorrelationId();

	public void removeChangeListener(IChangeListener listener);

	/**
	 * Replace the current correlation id by <code>id</code> (null or empty clears it).
	 */
	public void setCorrelationId(String id);
}
