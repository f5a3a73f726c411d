package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.MessageBundle;

/**
 * Common base class for device authentication applications.
 * 
 * 
 */
abstract public class AbstractDeviceAuthenticationApp extends
		CardApplicationAdapter implements IDeviceAuthenticationApplication {

	@SuppressWarnings("hiding")
	final private static MessageBundle Msg = PACKAGE.Messages;

	/**
	 * An application based on this card product.
	 * 
	 * @param cardModel
	 *            The card product
	 * @param connection
	 *            The connection that was established to the card.
	 */
	public AbstractDeviceAuthenticationApp(ICardProduct cardModel,
			ICardConnection connection) {
		super(cardModel, connection);
	}

	/**
	 * Device authentication has no PIN, so callers of this method must handle null.
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return AbstractDeviceAuthenticationApp.Msg;
	}

}
