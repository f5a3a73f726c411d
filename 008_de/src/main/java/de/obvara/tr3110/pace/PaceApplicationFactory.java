/*
 * Factory that gives the card-application framework a new PaceApplication for the card product and
 * connection it is handed, and reports PaceApplication as the type of application it builds.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

public class PaceApplicationFactory extends CardApplicationFactoryAdapter {

	@Override
	protected ICardApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) throws CardApplicationException {
		return new PaceApplication(cardProduct, cardConnection);
	}

	@Override
	public Class getCardApplicationType() {
		return PaceApplication.class;
	}
}
