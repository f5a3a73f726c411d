package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Supplies certificate extraction for a card product by building the generic extraction
 * application from the product's holder certificate infos. Unlike the other factories here, it
 * passes neither the directory selector nor a security condition. It declares
 * IExtractCertificateApplication as its type.
 */
public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct product, ICardConnection cardConnection)
			throws CardApplicationException {
		return new GenericExtractCertificateApp(product, cardConnection,
				getCardHolderCertificateInfos(product));
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

}
