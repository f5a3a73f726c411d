/*
 * Builds QSignApp instances through CommonAppFactory for the IQSignApplication type.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// Key reference 1 is passed here, where the other factories in this package pass -1,
		// together with the directory and all certificate infos of the product.
		return new QSignApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product), 1);
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
