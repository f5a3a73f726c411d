/*
 * Creates the generic certificate extraction application for a card product. Unlike the sign and
 * decrypt factories, it passes neither a directory nor a pin id, only the product's card holder
 * certificate infos. It reports IExtractCertificateApplication as its type.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection) {
		return new GenericExtractCertificateApp(cardProduct, connection,
				getCardHolderCertificateInfos(cardProduct));
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}
}
