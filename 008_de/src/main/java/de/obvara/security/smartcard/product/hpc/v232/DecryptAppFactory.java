/*
 * Factory that builds a DecryptApp from the card product's directory selector and card holder
 * certificate infos.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptAppFactory extends
		CommonAppFactory<IDecryptApplication> {

	public DecryptAppFactory() {
	}

	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// -1 goes in as kfpc; no value is read from the card.
		return new DecryptApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}
}
