package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Authentication between card and terminal (device authentication): challenge, internal and
 * external authenticate.
 */
public interface IDeviceAuthenticationApplication extends ICardApplication {

	public void externalAuthenticate(byte[] data) throws CardApplicationException;

	/**
	 * A random challenge of <code>length</code> bytes from the card.
	 */
	public byte[] getChallenge(int length) throws CardApplicationException;

	/**
	 * The card's answer to <code>data</code>, <code>length</code> bytes expected.
	 */
	public byte[] internalAuthenticate(byte[] data, int length) throws CardApplicationException;

}
