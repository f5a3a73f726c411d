/*
 * Factory that builds the generic certificate extraction application from the product's cardholder
 * certificate infos; unlike the other factories here it passes no directory or restriction value.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	public ExtractCertificateAppFactory() {
		super();
	}

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// The generic application is used directly, as this product needs no overrides for reading
		// certificates.
		return new GenericExtractCertificateApp(product, connection,
				getCardHolderCertificateInfos(product));
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

}
