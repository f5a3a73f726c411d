/*
 * Creates the certificate extraction application for this product. It uses the shared generic
 * implementation fed with this product's cardholder certificate infos, and registers the result
 * under IExtractCertificateApplication.
 */
package de.obvara.security.smartcard.product.renvetro.g1;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection) throws CardApplicationException {
		// Only the product, the connection and the certificate infos are needed; no directory and
		// no restriction are passed.
		return new GenericExtractCertificateApp(product, connection,
				getCardHolderCertificateInfos(product));
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

}
