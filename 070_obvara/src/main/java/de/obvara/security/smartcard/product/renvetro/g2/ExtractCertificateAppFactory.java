package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * Implementation of the {@link ICardApplicationFactory} for the RenveTro
 * NetKey3.x product.
 */
public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct product, ICardConnection cardConnection) throws CardApplicationException {
		// The generic application is used with the product's certificate infos. No directory
		// selector is passed and no RenveTro subclass is involved.
		return new GenericExtractCertificateApp(product, cardConnection,
				getCardHolderCertificateInfos(product));
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}
}
