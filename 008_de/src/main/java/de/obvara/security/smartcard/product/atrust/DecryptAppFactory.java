/*
 * Produces DecryptApp instances for a card through CommonAppFactory, typed as IDecryptApplication.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(ICardProduct card, ICardConnection connection)
			throws CardApplicationException {
		// All cardholder certificate infos of the card and the factory's directory are passed,
		// with key reference -1 as in the other factories apart from QSignAppFactory.
		return new DecryptApp(card, connection, getDirectory(), getCardHolderCertificateInfos(card), -1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

}
