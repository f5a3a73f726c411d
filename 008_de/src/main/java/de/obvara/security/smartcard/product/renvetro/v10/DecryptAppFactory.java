/*
 * Builds a DecryptApp for a card product from the factory's directory selector and the product's
 * holder certificate infos, with -1 as the security condition, and declares IDecryptApplication as
 * its type.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(ICardProduct product,
			ICardConnection cardConnection) throws CardApplicationException {
		return new DecryptApp(product, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(product), -1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}
}
