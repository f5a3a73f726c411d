package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The model for the access capabilities of a smart card operating system.
 */
public interface ICardOperatingSystem {

	/**
	 * Throws a CardApplicationException when the response status maps to an error, and returns
	 * normally when the status is accepted.
	 */
	public void checkResponse(RequestAPDU apdu, ResponseAPDU responseAPDU)
			throws CardApplicationException;

	/**
	 * The command factory.
	 * 
	 * @param clazz
	 * @return ICommand
	 */
	public <T extends ICommand> T getCommand(Class<T> clazz);

	/**
	 * @return Returns the id.
	 */
	public String getId();

	/**
	 * @return Returns the manufacturer.
	 */
	public String getManufacturer();

	/**
	 * @return Returns the name.
	 */
	public String getName();

}
