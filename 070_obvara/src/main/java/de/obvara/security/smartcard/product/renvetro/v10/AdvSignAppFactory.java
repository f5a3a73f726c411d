/*
 * Creates the advanced-signature application for this card generation, using the shared directory
 * and the product's certificate descriptions.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {
	@Override
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		// Passes -1 as the authentication repeat value and all certificate descriptions of the
		// product.
		return new AdvSignApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}
}
