/*
 * Creates DecryptApp for a card product from the factory directory, the product's card holder
 * certificate infos and pin id -1. It reports IDecryptApplication as the type it produces.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection) {
		return new DecryptApp(cardProduct, connection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}
}
