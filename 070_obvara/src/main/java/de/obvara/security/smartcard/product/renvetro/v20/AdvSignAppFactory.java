/*
 * Creates the advanced signing application with the directory and certificate infos from the
 * inherited helpers.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	public AdvSignAppFactory() {
		super();
	}

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		// The restriction argument is fixed at -1 rather than read from the card; CommonAppFactory
		// uses the same value for an unrestricted key.
		return new AdvSignApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), -1);
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
