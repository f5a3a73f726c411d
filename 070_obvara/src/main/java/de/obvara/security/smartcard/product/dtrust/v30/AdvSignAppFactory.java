/*
 * Builds an AdvSignApp from the adapter's directory and the product's cardholder certificates,
 * with the signature restriction fixed at the literal 1.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) {
		return new AdvSignApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product), 1);
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}
}
