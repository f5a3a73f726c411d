/*
 * Builds AdvSignApp for a card product from the factory's directory, the product's card holder
 * certificate infos and a pin id of -1. getCardApplicationType reports IAdvSignApplication as the
 * interface it produces.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection) {
		return new AdvSignApp(cardProduct, connection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}
}
