/*
 * Factory for the debug card state application. Each basicCreateApplication call wraps the given
 * product and connection in a new CardStateApp, and getCardApplicationType names
 * ICardStateApplication as the type produced.
 */
package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CardStateAppFactory extends
		CommonAppFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(
			final ICardProduct cp,
			final ICardConnection scc) throws CardApplicationException {
		return new CardStateApp(cp, scc);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}
}
