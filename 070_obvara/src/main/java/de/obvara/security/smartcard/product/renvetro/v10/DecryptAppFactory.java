/*
 * Creates the decryption application for this card generation with the shared directory, all
 * certificate descriptions and a repeat value of -1.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {
	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		// The directory becomes the default authentication path, which the application may
		// override per certificate.
		return new DecryptApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}
}
