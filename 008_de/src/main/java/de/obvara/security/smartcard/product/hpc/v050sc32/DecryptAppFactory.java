/*
 * Builds the decryption application from the factory's directory selector and the product's
 * certificate infos, and reports IDecryptApplication as the produced type.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// The restriction passed is always -1, and nothing is read from the card for it.
		return new DecryptApp(cardProduct, cardConnection,
				getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

}
