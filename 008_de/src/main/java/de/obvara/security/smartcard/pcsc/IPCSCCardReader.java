package de.obvara.security.smartcard.pcsc;

/**
 * A cardreader maintained by the resource manager.
 * 
 */
public interface IPCSCCardReader {
	/**
	 * @return The context this reader was created from.
	 */
	public IPCSCContext getContext();

	/**
	 * @return A reader specific id.
	 */
	public int getId();

	/**
	 * @return The name.
	 */
	public String getName();

	/**
	 * Get the current reader state.
	 * 
	 * The information <em>is</em> available, regardless of whether a card is
	 * connected, powered, PIN protected, or anything else.
	 * 
	 * @return Returns a struct encapsulating this reader's status
	 * @throws PCSCException
	 *             when there's an error
	 * @see IPCSCContext#getStatusChange(String, PCSCCardReaderState, int)
	 */
	public PCSCCardReaderState getState() throws PCSCException;

}
