/*
 * Factory that creates a GenericExtractCertificateApp for any card product. It feeds the
 * application the certificate infos the adapter base returns for that product.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

public class GenericExtractCertificateAppFactory extends
		CardApplicationFactoryAdapter<IExtractCertificateApplication> {

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

	@Override
	protected IExtractCertificateApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// Always returns a new application, never null. The product's certificate infos decide
		// what it can extract.
		return new GenericExtractCertificateApp(cardProduct, cardConnection, getCardHolderCertificateInfos(cardProduct));
	}

}
