/*
 * Factory that creates a TerminalAuthenticationApplication for the given card product and
 * connection, and reports that same class through getCardApplicationType.
 */
package de.obvara.tr3110.eac;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

public class TerminalAuthenticationApplicationFactory extends CardApplicationFactoryAdapter {

	@Override
	protected ICardApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection card)
			throws CardApplicationException {
		return new TerminalAuthenticationApplication(cardProduct, card);
	}

	@Override
	public Class getCardApplicationType() {
		return TerminalAuthenticationApplication.class;
	}

}
