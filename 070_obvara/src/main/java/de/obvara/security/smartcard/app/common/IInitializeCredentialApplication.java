/*
 * Card application contract set up through setters: a PIN description, a transport PIN, and one
 * new PIN or an array of new PINs, all as char arrays. initializeCredential may fail with
 * CardApplicationException.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A common interface for applications that implement credential initialization
 * / unblocking.
 * 
 */
public interface IInitializeCredentialApplication extends ICardApplication {

	IPinInfo getPinInfo();

	IPinInfo[] getSupportedPinInfos();

	void initializeCredential() throws CardApplicationException;

	void setNewPin(char[] aNewPin);

	void setNewPins(char[][] aNewPins);

	void setPinInfo(IPinInfo pinInfo);

	void setTransportPin(char[] theTransportPin);
}
