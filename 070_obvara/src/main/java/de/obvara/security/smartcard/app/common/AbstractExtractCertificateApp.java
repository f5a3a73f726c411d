package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.MessageBundle;

/**
 * Common base for certificate extraction applications. No PIN is associated with it.
 */
abstract public class AbstractExtractCertificateApp extends
		CardApplicationAdapter {

	@SuppressWarnings("hiding")
	final private static MessageBundle Msg = PACKAGE.Messages;

	/**
	 * An application that is based on this card product.
	 * 
	 * @param cardModel
	 *            The card product
	 * @param connection
	 *            The connection that was established to the card.
	 */
	public AbstractExtractCertificateApp(ICardProduct cardModel,
			ICardConnection connection) {
		super(cardModel, connection);
	}

	/**
	 * Always null, so callers must not expect a PIN to authenticate with.
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return AbstractExtractCertificateApp.Msg;
	}

}
