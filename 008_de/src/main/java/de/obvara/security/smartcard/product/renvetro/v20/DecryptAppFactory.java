/*
 * Creates a DecryptApp with the factory's directory selector, the infos from
 * getCardHolderCertificateInfos and -1 as cdfKdf; the type it reports is IDecryptApplication.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		return new DecryptApp(cardProduct, cardConnection,
				getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

}
