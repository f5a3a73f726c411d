/*
 * Supplies the ICardStateApplication for NPA cards by overriding the PKCS#15 factory's creation
 * hook to return a new CardStateApp on the given product and connection. getCardApplicationType
 * reports the interface this factory produces.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardApplicationFactory;

/**
 * Factory for the {@link CardStateApp}.
 * 
 */
public class CardStateAppFactory extends
		Pkcs15CardApplicationFactory<ICardStateApplication> {

	@Override
	protected ICardStateApplication basicCreateApplication(ICardProduct aModel,
			ICardConnection connection) throws CardApplicationException {
		return new CardStateApp(aModel, connection);
	}

	@Override
	public Class<ICardStateApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}
}
