package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The interface for application types providing state information about a card.
 * 
 */
public interface ICardStateApplication extends ICardApplication {

	/**
	 * Return the installed firmware version.
	 * 
	 * @return The installed firmware version.
	 * 
	 * @throws CardApplicationException
	 */
	public String getFirmwareVersion() throws CardApplicationException;

	/**
	 * Return the installed hardware version.
	 * 
	 * @return The installed hardware version.
	 * 
	 * @throws CardApplicationException
	 */
	public String getHardwareVersion() throws CardApplicationException;

	/**
	 * Return the name of the card issuer.
	 * 
	 * @return The name of the card issuer.
	 * @throws CardApplicationException
	 */
	public String getIssuer() throws CardApplicationException;

	/**
	 * Return the (user visible) label of this card.
	 * 
	 * @return The (user visible) label of this card.
	 * @throws CardApplicationException
	 */
	public String getLabel() throws CardApplicationException;

	/**
	 * Return the name of the card holder.
	 * 
	 * @return The name of the card holder.
	 * @throws CardApplicationException
	 */
	public String getName() throws CardApplicationException;

	/**
	 * Return the serial number of this card.
	 * 
	 * @return The serial number of this card.
	 * @throws CardApplicationException
	 */
	public String getSerialNumber() throws CardApplicationException;

	/**
	 * Checks that the serial number of this card equals or ends with the
	 * provided string (ignoring case).
	 * <p>
	 * The string MUST NOT contain a colon (':') character.
	 * 
	 * The string either should be choosen explicitly to avoid mistakes or
	 * should be the (shorter version) of the card's serial number as shown by
	 * {@link #getSerialNumber()}.
	 * <p>
	 * An implementation MAY check the whole serial number to avoid
	 * misinterpretation.
	 * 
	 * @param serialPattern
	 *            matching serial pattern
	 * @return <code>true</code> if the serial number of this card equals or
	 *         ends with the provided string (ignoring case)
	 */
	public boolean matchSerialNumber(String serialPattern)
			throws CardApplicationException;

}
