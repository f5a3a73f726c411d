/*
 * Factory that creates a GenericKeyManagementApp when an IKeyManagementApplication is requested.
 * It extends the adapter with raw types, so the compiler does not check the returned type against
 * the created application.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

public class GenericKeyManagementAppFactory extends
		CardApplicationFactoryAdapter {

	@Override
	public Class getCardApplicationType() {
		return IKeyManagementApplication.class;
	}

	@Override
	protected ICardApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// Creates an application for every product and connection without checking the card.
		return new GenericKeyManagementApp(cardProduct, cardConnection);
	}

}
