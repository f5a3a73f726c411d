/*
 * Builds DecryptApp instances for the card product on top of CommonAppFactory.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The egk v053 decryption application factory.
 */
public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		// The app receives this factory's directory as the base selector, the product's
		// certificate infos, and a fixed restriction value of -1.
		return new DecryptApp(cardProduct, connection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	/**
	 * @see AbstractCardApplicationFactory#getCardApplicationType()
	 */
	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		// Names the interface this factory produces.
		return IDecryptApplication.class;
	}

}
