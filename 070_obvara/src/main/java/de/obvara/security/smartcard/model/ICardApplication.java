package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;

/**
 * The root interface for all card applications.
 * 
 * An implementation of an interface provides all logic and UI concerns for a
 * certain aspect for a {@link ICardProduct}. This interface is only the root
 * interface. Depended on available card applications, sub interfaces define the
 * concrete semantics of an application.
 * 
 */
public interface ICardApplication {

	/**
	 * Initiate an authentication on this application.
	 * 
	 * The authentication uses the currently set {@link #getPasswordProvider()}
	 * for getting the authentication password/pin.
	 * 
	 * @exception CardApplicationException
	 */
	public void authenticate() throws CardApplicationException;

	/**
	 * The prompt that should be displayed when using the
	 * {@link #getPasswordProvider()} for authentication.
	 * 
	 * @return See above.
	 */
	public String getAuthenticationPrompt();

	/**
	 * The card platform this application lives on.
	 * 
	 * @return See above.
	 */
	public ICard getCard();

	/**
	 * A connected card handle.
	 * 
	 * Concrete applications should use this card handle to issue APDUs to the
	 * smart card.
	 * 
	 * @return See above.
	 */
	public ICardConnection getCardConnection();

	/**
	 * The card product identification for an application.
	 * 
	 * @return See above.
	 */
	public ICardProduct getCardProduct();

	/**
	 * The {@link IPasswordProvider} for all password needs of an application.
	 * 
	 * @return See above.
	 */
	public IPasswordProvider getPasswordProvider();

	/**
	 * The PinInfo to select PIN for authentication. This may return null if this
	 * application has no user authentication
	 * 
	 * @return See above.
	 */
	public IPinInfo getAuthenticationPinInfo();

	/**
	 * Disable the secure PIN entry from within application.
	 * 
	 * This is only relevant if secure pin entry is enabled and supported by the
	 * reader.
	 */
	public boolean isDisableSPE();

	/**
	 * Enforce secure PIN entry via the reader. The application puts all PIN/PUK
	 * data to the APDU commands. The command is send to the reader, which does
	 * secure PIN entry for the actual PIN or PUK. Application MUST NOT handle
	 * authentication without a password provider.
	 * 
	 * This option is only relevant if the reader supports the SPE feature. If
	 * enforceSPE is set, the application is responsible for failing if the reader
	 * does not support this feature.
	 * 
	 * @return See above.
	 */
	public boolean isEnforceSPE();

	/**
	 * Whether this application is still valid.
	 * 
	 * The card object will eventually refuse to work with an invalid
	 * application. This will normally happen if the card times out or is suddenly
	 * removed from the reader.
	 * 
	 * @return See above.
	 */
	public boolean isValid();

	/**
	 * Reset the internal state of an application.
	 * 
	 * An application must not be used any more after a reset has been performed.
	 */
	public void reset();

	/**
	 * Set the prompt that is used to display the authentication dialog.
	 * 
	 * If no prompt is set, some default is used (depended on the type of password
	 * provider being used).
	 * 
	 * @param authenticationPrompt
	 *          the authentication prompt
	 * 
	 * @see #getAuthenticationPrompt()
	 */
	public void setAuthenticationPrompt(String authenticationPrompt);

	/**
	 * Disable the secure PIN entry from within application.
	 * 
	 * This is only relevant if secure PIN entry is enabled and supported by the
	 * reader.
	 * 
	 * @param disableSPE
	 *          See above
	 */
	public void setDisableSPE(boolean disableSPE);

	/**
	 * Enforce secure PIN entry via the reader. The application puts all PIN/PUK
	 * data to the APDU commands. The command is send to the reader, which does
	 * secure PIN entry for the actual PIN or PUK. Application MUST NOT handle
	 * authentication without a password provider.
	 * 
	 * This option is only relevant if the reader supports the SPE feature. If
	 * enforceSPE is set, the application is responsible for failing if the reader
	 * does not support this feature.
	 * 
	 * @param enforceSPE
	 *          See above
	 */
	public void setEnforceSPE(boolean enforceSPE);

	/**
	 * Card applications can get authentication passwords either from some external
	 * means or directly from this password provider.
	 * 
	 * @param passwordProvider
	 *          the password provider
	 * 
	 */
	public void setPasswordProvider(IPasswordProvider passwordProvider);

	/**
	 * Preset a PIN/PUK to be used for authentication.
	 */
	public void setAuthenticationPin(char[] pin);

}
