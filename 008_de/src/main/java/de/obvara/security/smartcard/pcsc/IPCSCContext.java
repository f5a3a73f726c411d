package de.obvara.security.smartcard.pcsc;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * A context object that represents a resource manager.
 * 
 * <p>
 * Applications that use PCSC will start using Smartcards by first acquiring a
 * context. All blocking operations will be serviced by this context meaning
 * whenever a blocking call is made, the whole context will be locked.
 * Therefore, usually a single context will suffice for an Application.
 * </p>
 * 
 */
public interface IPCSCContext extends IPCSCContextFactory {
	/**
	 * Create an active connection to the card.
	 * 
	 * @param readerName
	 *            name of the reader, containing the card
	 * @param shareMode
	 *            mode for sharing the card
	 * @param protocol
	 *            hint for protocol selection
	 * 
	 * @return Active connection object
	 * @throws PCSCException
	 *             when there's an error
	 */
	public IPCSCConnection connect(String readerName, int shareMode,
			int protocol) throws PCSCException;

	/**
	 * Close a context.
	 * 
	 * Close/dispose the context. At a minimum all reader and card handles
	 * assigned through this context must be closed and all transactions must be
	 * ended first.
	 * 
	 * @throws PCSCException
	 *             when there's an error
	 */
	public void dispose() throws PCSCException;

	/**
	 * Check whether the context is already disposed.
	 * 
	 * @return true if the context has been disposed.
	 * @see #dispose()
	 */
	public boolean isDisposed();

	/**
	 * List all cardreaders.
	 * 
	 * Returns a list of cardreaders that are supported by the system.
	 * 
	 * @return A List with IPCSCCardReader objects.
	 * @throws PCSCException
	 *             if there is any error
	 */
	public java.util.List<IPCSCCardReader> listReaders() throws PCSCException;

	/**
	 * Determine the status of cardreaders.
	 * 
	 * Returns the state of a single reader.
	 * 
	 * @param readerName
	 *            Name of the reader, which should be observed, should at least
	 *            contain one alphanumeric character
	 * @param currentState
	 *            state value, contains the last known state of the reader
	 * @param timeoutInMillies
	 *            timeout value, zero will return current state immediately
	 * 
	 * @return new card reader state
	 * 
	 * @throws PCSCException
	 *             when there's an error
	 * @throws TimeoutException
	 *             when a timeout occurred
	 */
	public PCSCCardReaderState getStatusChange(String readerName,
			PCSCCardReaderState currentState, int timeoutInMillies)
			throws PCSCException, TimeoutException;

}
