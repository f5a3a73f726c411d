/*
 * Base for pin-state applications that hold the PIN selected with setPinInfo and the PIN list
 * passed at construction. getAuthenticationPinInfo returns null until setPinInfo has been called.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.MessageBundle;

/**
 * Abstract base class providing pin state query support for Applications that
 * act on a single {@link IPinInfo} object after construction.
 */
public abstract class AbstractPinStateApp extends CardApplicationAdapter
		implements IPinStateApplication {

	static private final MessageBundle Msg = PACKAGE.Messages;

	private IPinInfo pinInfo;

	private IPinInfo[] supportedPinInfos;

	public AbstractPinStateApp(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo[] supportedPinInfos) {
		super(cardProduct, connection);
		this.supportedPinInfos = supportedPinInfos;
	}

	public IPinInfo getAuthenticationPinInfo() {
		return pinInfo;
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	public IPinInfo[] getSupportedPinInfos() {
		return supportedPinInfos;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

}
