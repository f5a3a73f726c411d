/*
 * Creates a certificate-extraction application from the generic implementation, passing only the
 * product's certificate descriptions.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {
	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		// No directory or repeat value is needed, since extraction only reads certificates.
		return new GenericExtractCertificateApp(cardProduct, cardConnection,
				getCardHolderCertificateInfos(cardProduct));
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}
}
