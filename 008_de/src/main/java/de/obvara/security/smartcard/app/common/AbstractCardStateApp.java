package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;

/**
 * This is a default implementation of an <code>ICardStateApplication</code>
 * interface, providing some basic abilities that are common to several card
 * implementations.
 * 
 */
public abstract class AbstractCardStateApp extends CardApplicationAdapter
		implements ICardStateApplication {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public AbstractCardStateApp(ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		super(cardProduct, connection);
	}

	/**
	 * A virtual application has no authentication info.
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return null;
	}

	@Override
	public String getFirmwareVersion() {
		// Firmware and hardware versions are fixed strings, and no card is queried.
		return "1.0";
	}

	/**
	 * A virtual application is always version 1.0
	 */
	@Override
	public String getHardwareVersion() {
		return "1.0";
	}

	@Override
	public String getIssuer() throws CardApplicationException {
		// Issuer and name come from the card product, not from the card.
		return getCardProduct().getIssuer();
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	/**
	 * A virtual application has the same name as the card product.
	 */
	@Override
	public String getName() throws CardApplicationException {
		return getCardProduct().getName();
	}

	/**
	 * Compare the card serial number with the given string.
	 * 
	 * @param partOfNumber
	 * 
	 * @return true if the serial number equals the given non empty string.
	 */
	@Override
	public boolean matchSerialNumber(String partOfNumber)
			throws CardApplicationException {
		// Empty input never matches, and the method returns before the serial number is read.
		if (StringTools.isEmpty(partOfNumber)) {
			return false;
		}
		// Only an exact match returns true. Part of the serial number does not match, despite the
		// parameter name.
		return getSerialNumber().equals(partOfNumber);
	}

}
