/*
 * Declares the calls on one connected PC/SC card handle; each failure is reported as a
 * PCSCException, whose code carries the PC/SC result when known.
 */
package de.obvara.security.smartcard.pcsc;

/**
 * A PC/SC card handle (SCardConnect): transmit, control and disconnect.
 */
public interface IPCSCConnection {

	public void beginTransaction() throws PCSCException;

	public byte[] control(int controlCode, byte[] in, int maxOut) throws PCSCException;

	/**
	 * The disposition says what happens to the card when the handle is released.
	 */
	public void disconnect(int disposition) throws PCSCException;

	public void endTransaction(int disposition) throws PCSCException;

	public byte[] getAttrib(int attributeId) throws PCSCException;

	public byte[] transmit(byte[] command) throws PCSCException;

}
