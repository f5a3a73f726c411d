/*
 * Creates the generic certificate extraction application over all card holder certificate infos of
 * the product. It needs no directory or restriction value, and this factory selects nothing on the
 * card itself.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		return new GenericExtractCertificateApp(cardProduct, cardConnection,
				getCardHolderCertificateInfos(cardProduct));
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}
}
