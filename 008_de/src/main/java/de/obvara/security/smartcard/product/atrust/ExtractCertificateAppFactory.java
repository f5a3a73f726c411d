/*
 * Supplies certificate extraction for this card by reusing GenericExtractCertificateApp rather
 * than a class of its own, typed as IExtractCertificateApplication.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// The generic app gets only the product, the connection and the certificate infos; no
		// directory and no key reference are passed.
		return new GenericExtractCertificateApp(product, connection,
				getCardHolderCertificateInfos(product));
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

}
