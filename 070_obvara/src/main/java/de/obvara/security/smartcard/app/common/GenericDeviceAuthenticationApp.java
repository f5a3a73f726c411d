/*
 * Device authentication application that maps each operation onto one card command. Each helper
 * looks up the command object by interface with getCommand, builds the request with create and
 * sends it with sendRequest. External authenticate discards the response, while get challenge and
 * internal authenticate return only the response data.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdExternalAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdGetChallenge;

/**
 * 
 * The generic {@link IDeviceAuthenticationApplication} implementation on a
 * card.
 * 
 * 
 */
public class GenericDeviceAuthenticationApp extends
		AbstractDeviceAuthenticationApp {

	public GenericDeviceAuthenticationApp(ICardProduct product,
			ICardConnection card) {
		super(product, card);
	}

	protected void cmdExternalAuthenticate(byte[] paddedDigest)
			throws CardApplicationException {
		ICmdExternalAuthenticate cmd = getCommand(ICmdExternalAuthenticate.class);
		// The result of sendRequest is not kept, so externalAuthenticate hands no data back to its
		// caller.
		sendRequest(cmd, cmd.create(paddedDigest));
	}

	/**
	 * The challenge request is created with the given length.
	 */
	protected ResponseAPDU cmdGetChallenge(int length) throws CardApplicationException {
		ICmdGetChallenge cmd = getCommand(ICmdGetChallenge.class);
		// The length is passed to create unchanged, so getChallenge(8) builds the command with
		// length 8.
		ResponseAPDU response = sendRequest(cmd, cmd.create(length));
		return response;
	}

	@Override
	public void externalAuthenticate(byte[] paddedDigest)
			throws CardApplicationException {
		cmdExternalAuthenticate(paddedDigest);
	}

	@Override
	public byte[] getChallenge(int expectedResponseLength)
			throws CardApplicationException {
		ResponseAPDU responseAPDU = cmdGetChallenge(expectedResponseLength);
		return responseAPDU.getData();
	}

	@Override
	public byte[] internalAuthenticate(byte[] paddedDigest, int keyID)
			throws CardApplicationException {
		// cmdInternalAuthenticate is inherited; the padded digest and keyID go to it unchanged,
		// and only the response data is returned.
		ResponseAPDU responseAPDU = cmdInternalAuthenticate(paddedDigest, keyID);
		return responseAPDU.getData();
	}
}
