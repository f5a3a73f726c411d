package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;

/**
 * 
 * A application on the card that is encrypted/protected by a cardholders pin
 * (e.g. for PKCS#11).
 * 
 */
public interface ICardHolderAuthenticationApplication extends ICardApplication {

	/**
	 * Set the pinInfo to use for the authentication of the cardholder. The pin
	 * info has to be supported by this application.
	 * 
	 * @param pinInfo
	 *            The PIN to authenticate the cardholder with
	 */
	void setPinInfo(IPinInfo pinInfo);

}
