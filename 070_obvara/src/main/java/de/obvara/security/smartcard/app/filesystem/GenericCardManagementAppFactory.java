/*
 * Registers as the provider of ICardManagementApplication and builds a GenericCardManagementApp
 * for a card product and connection. It looks up the product's PIN information through the
 * adapter's getPinInfos.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

public class GenericCardManagementAppFactory extends
		CardApplicationFactoryAdapter<ICardManagementApplication> {

	public Class<ICardManagementApplication> getCardApplicationType() {
		return ICardManagementApplication.class;
	}

	@Override
	protected ICardManagementApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// A new application object is created on every call, carrying the PIN information found
		// for this product.
		return new GenericCardManagementApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

}
