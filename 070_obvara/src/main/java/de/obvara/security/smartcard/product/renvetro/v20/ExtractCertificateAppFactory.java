/*
 * Creates the generic certificate extraction application from the product, the connection and the
 * product's certificate infos; this generation needs no product-specific subclass for it.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	public ExtractCertificateAppFactory() {
		super();
	}

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		// Unlike the other factories here, this passes only the certificate infos, with no
		// directory and no restriction value.
		return new GenericExtractCertificateApp(cardProduct, cardConnection,
				getCardHolderCertificateInfos(cardProduct));
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

}
