/*
 * Fallback card state application that answers label, name and serial number with fixed
 * placeholder text instead of reading the card. The other ICardStateApplication queries come from
 * AbstractCardStateApp.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * 
 * The default {@link ICardStateApplication} implementation on a card.
 */
public class DefaultCardStateApp extends AbstractCardStateApp {

	public DefaultCardStateApp(ICardProduct product, ICardConnection card) {
		super(product, card);
	}

	@Override
	public String getLabel() throws CardApplicationException {
		// None of these three overrides contacts the card; each just returns its constant.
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
