/*
 * Base for device authentication applications. It adds to the adapter only two things: it reports
 * no authentication PIN info, and it uses this package's message bundle.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

/**
 * A convenience application to implement a card authentication.
 */
abstract public class AbstractDeviceAuthenticationApp extends CardApplicationAdapter
		implements IDeviceAuthenticationApplication {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public AbstractDeviceAuthenticationApp(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	/**
	 * Returns null for every instance, so callers asking for an authentication PIN get none from
	 * this class or its subclasses unless they override it.
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

}
