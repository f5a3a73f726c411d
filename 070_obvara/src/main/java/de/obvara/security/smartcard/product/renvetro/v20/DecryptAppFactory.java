/*
 * Creates the decryption application with the inherited directory and the product's certificate
 * infos.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		// -1 is passed as the restriction instead of probing the card's key description.
		return new DecryptApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

}
