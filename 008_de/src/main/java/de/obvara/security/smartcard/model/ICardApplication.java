package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;

/**
 * A card application implements on top of the operating system.
 * <p>
 * It models the access capabilities of a common smart card application, based
 * on the data described by its {@link ICardProduct}.
 */
public interface ICardApplication {

	/**
	 * Authenticate the card session for this card application.
	 * 
	 * @throws CardApplicationException
	 */
	public void authenticate() throws CardApplicationException;

	/**
	 * Retrieve the info about the pin used to authenticate this card application.
	 * 
	 * @return the authentication pin info
	 */
	public IPinInfo getAuthenticationPinInfo();

	/**
	 * @return Returns the authenticationPrompt.
	 */
	public String getAuthenticationPrompt();

	/**
	 * @return Returns the card.
	 */
	public ICard getCard();

	/**
	 * @return Returns the connection.
	 */
	public ICardConnection getCardConnection();

	/**
	 * @return Returns the card product.
	 */
	public ICardProduct getCardProduct();

	/**
	 * @return Returns the passwordProvider.
	 */
	public IPasswordProvider getPasswordProvider();

	/**
	 * Capability to remember the restriction count explicitly.
	 * 
	 * @return Returns the restrictionCount.
	 */
	public int getRestrictionCount();

	/**
	 * @return Returns the disableSPE.
	 */
	public boolean isDisableSPE();

	/**
	 * @return Returns the enforceSPE.
	 */
	public boolean isEnforceSPE();

	/**
	 * Check for validity of optimizable card application data.
	 * 
	 * @return true if valid.
	 */
	public boolean isValid();

	/**
	 * Force a reset of the card application.
	 * <p>
	 * It may be necessary to reset cached card information at any point.
	 * 
	 * @throws CardApplicationException
	 */
	public void reset() throws CardApplicationException;

	/**
	 * Use this pin as till reset for authentication.
	 * 
	 * @param authenticationPin
	 *          The pin to use as till reset.
	 */
	public void setAuthenticationPin(char[] authenticationPin);

	/**
	 * Use this prompt if possible.
	 * 
	 * @param authenticationPrompt
	 */
	public void setAuthenticationPrompt(String authenticationPrompt);

	/**
	 * @see #isDisableSPE()
	 * @param disableSPE
	 *          The disableSPE to set.
	 */
	public void setDisableSPE(boolean disableSPE);

	/**
	 * @see #isEnforceSPE()
	 * @param enforceSPE
	 *          The enforceSPE to set.
	 */
	public void setEnforceSPE(boolean enforceSPE);

	/**
	 * @param passwordProvider
	 *          The passwordProvider to set.
	 */
	public void setPasswordProvider(IPasswordProvider passwordProvider);

}
