/*
 * getSupportedPinInfos lists the PIN descriptions the application offers, and getPinState returns
 * the PinState for one description, signalling card failures with CardApplicationException.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public interface IPinStateApplication extends ICardApplication {

	/**
	 * The state of the pin that matches <code>pinInfo</code>.
	 * 
	 */
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException;

	public IPinInfo[] getSupportedPinInfos();
}
