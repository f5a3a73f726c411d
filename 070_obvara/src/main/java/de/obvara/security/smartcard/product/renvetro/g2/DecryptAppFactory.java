/*
 * Creates the decryption application for this product. basicCreateApplication passes the product,
 * connection, the factory's directory and the product's certificate infos into a DecryptApp.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * Implementation of the {@link ICardApplicationFactory} for the RenveTro
 * NetKey3.x product.
 * 
 */
public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(ICardProduct product,
			ICardConnection cardConnection) throws CardApplicationException {
		// The DecryptApp constructor fixes qSigRestriction at -1, so no restriction lookup is made
		// here.
		return (new DecryptApp(product, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(product)));
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

}
