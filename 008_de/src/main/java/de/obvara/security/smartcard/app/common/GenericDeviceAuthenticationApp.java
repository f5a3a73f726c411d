/*
 * Device authentication through the card's command set. Each operation looks up its command type
 * via getCommand, builds the request from the caller's input and sends it with sendRequest. Where
 * the card answers with data, that data is returned.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdExternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdGetChallenge;

/**
 * A generic implementation of a generic {@link IDeviceAuthenticationApplication}
 * 
 */
public class GenericDeviceAuthenticationApp extends
		AbstractDeviceAuthenticationApp {

	public GenericDeviceAuthenticationApp(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		super(product, connection);
	}

	/**
	 * The response is not read here, so nothing of the card's answer reaches the caller.
	 */
	protected void cmdExternalAuthenticate(byte[] bytes)
			throws CardApplicationException {
		ICmdExternalAuthenticate cmd = getCommand(ICmdExternalAuthenticate.class);
		sendRequest(cmd, cmd.create(bytes));
	}

	/**
	 * length goes into the command unchanged. The challenge bytes are the data of the card's
	 * response.
	 */
	protected ResponseAPDU cmdGetChallenge(int length) throws CardApplicationException {
		ICmdGetChallenge cmd = getCommand(ICmdGetChallenge.class);
		return sendRequest(cmd, cmd.create(length));
	}

	public void externalAuthenticate(byte[] bytes)
			throws CardApplicationException {
		cmdExternalAuthenticate(bytes);
	}

	public byte[] getChallenge(int length)
			throws CardApplicationException {
		ResponseAPDU response = cmdGetChallenge(length);
		return response.getData();
	}

	/**
	 * cmdInternalAuthenticate comes from the base class, and both arguments are passed to it as
	 * given.
	 */
	public byte[] internalAuthenticate(byte[] bytes, int i)
			throws CardApplicationException {
		ResponseAPDU response = cmdInternalAuthenticate(bytes, i);
		return response.getData();
	}

}
