/*
 * Builds the S-TRUST advanced signature application over the factory's root directory and all card
 * holder certificate infos. It always passes a fixed restriction value of -1 and does not call
 * getQSigRestriction.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AdvSignAppFactory extends
		CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		return new AdvSignApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
