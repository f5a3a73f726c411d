/*
 * Builds DecryptApp instances for signtrust g2 cards from the directory and the card holder
 * certificate infos.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) throws CardApplicationException {
		// The restriction is always -1 here; the card is not queried.
		IDecryptApplication app = new DecryptApp(cardProduct, cardConnection,
				getDirectory(), getCardHolderCertificateInfos(cardProduct), -1);
		return app;
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

}
