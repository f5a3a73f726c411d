/*
 * Card OS proxy for NPa cards that adds card-specific response checks on top of the common ones
 * and supplies its own command set. A single static handler maps instruction bytes 2A and 20
 * answered with status 69 82 to a CardStatusCodeException carrying the keys-terminated message.
 * Every response is checked by this handler first, then by the common checks.
 */
package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CardResponseHandler;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.message.MessageBundle;

/**
 * The proxy class for an NPa card OS.
 * 
 */
public class NPaCardOperatingSystem extends CommonCardOperatingSystem {
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Built once in the static block and shared by every instance; it holds no per-card state.
	 */
	private static CardResponseHandler cardResponseHandler;

	static {
		cardResponseHandler = new CardResponseHandler();
		cardResponseHandler
			.addResponseMap(
				"2A",
				"69",
				"82",
				CardStatusCodeException.class,
				Msg.getString("NPaCardOperatingSystem.keysTerminated"));
		cardResponseHandler
			.addResponseMap(
				"20",
				"69",
				"82",
				CardStatusCodeException.class,
				Msg.getString("NPaCardOperatingSystem.keysTerminated"));
	}

	@Override
	public void checkResponse(RequestAPDU request, ResponseAPDU response)
			throws CardApplicationException {
		// Runs before the superclass check so these two mappings take precedence over the generic
		// handling of the same status word.
		cardResponseHandler.checkResponse(request, response);
		super.checkResponse(request, response);
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		// CommandSet is this package's own command set, used in place of the plain ISO one.
		return new CommandSet();
	}

	@Override
	public String getName() {
		return "NPa OS";
	}

}
