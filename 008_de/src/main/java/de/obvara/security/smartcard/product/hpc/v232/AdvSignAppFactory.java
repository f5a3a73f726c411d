/*
 * Factory that builds an AdvSignApp from the card product, wiring in the inherited directory
 * selector and the product's card holder certificate infos; no restriction is read from the card
 * here.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignAppFactory extends
		CommonAppFactory<IAdvSignApplication> {

	public AdvSignAppFactory() {
	}

	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		return new AdvSignApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct));
	}

	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}
}
