package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The interface all command implementations must implement.
 */
public interface ICommand {

	/**
	 * Check the response values of a command execution.
	 * <p>
	 * If the response is returned successfully, this method does nothing. If
	 * response values indicate an exception, this method must throw the
	 * appropriate exception.
	 * 
	 * @param responseApdu
	 *          See above
	 * 
	 * @throws CardApplicationException
	 *           Thrown, if the response is not successfull (status code not ok).
	 */
	public void checkResponse(ResponseAPDU responseApdu) throws CardApplicationException;

	/**
	 * @return The cla of the command.
	 */
	public int getCla();

	/*
	 * This method is only required to test that the implementation matches the
	 * API. Unfortunately this is not possible through the type system
	 */
	public Class getCommandType();

	/**
	 * @return The ins of the command.
	 */
	public int getIns();

}
