/*
 * Builds a certificate extraction application over the product's card holder certificate
 * descriptions.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	/**
	 * Takes the descriptions from getCardHolderCertificateInfos with only the product as argument.
	 * It does not use getAllCertificateInfos, which relocates them under the ESIGN and QES
	 * directories.
	 */
	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// The card holder certificates configured for the product, as the other applications use.
		ICardHolderCertificateInfo allCertificateInfos[] = getCardHolderCertificateInfos(
				cardProduct);
		return new GenericExtractCertificateApp(cardProduct, cardConnection,
				allCertificateInfos);
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}
}
