/*
 * Card application contract whose setters take a PIN description, a resetting PIN and a new PIN as
 * char arrays. resetCredential may fail with CardApplicationException.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public interface IResetCredentialApplication extends ICardApplication {

	public IPinInfo getPinInfo();

	public IPinInfo[] getSupportedPinInfos();

	public void resetCredential() throws CardApplicationException;

	public void setNewPin(char[] newPin);

	public void setPinInfo(IPinInfo pinInfo);

	public void setResettingPin(char[] oldPin);
}
