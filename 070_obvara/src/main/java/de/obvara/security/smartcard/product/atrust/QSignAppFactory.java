/*
 * Creates QSignApp for a card product from the factory directory and the product's card holder
 * certificate infos. It passes pin id 1, where the AdvSign, Authenticate and Decrypt factories
 * pass -1.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection) {
		return new QSignApp(cardProduct, connection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), 1);
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}
}
