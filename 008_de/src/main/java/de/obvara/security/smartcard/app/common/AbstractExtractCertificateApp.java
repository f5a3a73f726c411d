/*
 * Base for applications that extract certificates. It reports no authentication PIN info and uses
 * this package's message bundle, and it declares no interface of its own beyond the adapter's.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

abstract public class AbstractExtractCertificateApp extends CardApplicationAdapter {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public AbstractExtractCertificateApp(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	/**
	 * Always returns null, so no PIN info is reported unless a subclass overrides this method.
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
