/*
 * Card state application that returns fixed texts for label, name and serial number without
 * reading them from the card. Everything else comes from AbstractCardStateApp.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DefaultCardStateApp extends AbstractCardStateApp {

	public DefaultCardStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	@Override
	public String getLabel() throws CardApplicationException {
		return "Unknown Card";
	}

	@Override
	public String getName() throws CardApplicationException {
		return "Unknown Name";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		return "Unknown Serial";
	}

}
