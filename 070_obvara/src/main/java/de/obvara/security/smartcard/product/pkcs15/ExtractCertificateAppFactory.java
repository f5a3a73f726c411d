/*
 * Builds one GenericExtractCertificateApp over every card-holder certificate listed in the card's
 * PKCS15 data.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

/**
 * The card application factory for {@link IExtractCertificateApplication}.
 * 
 */
public class ExtractCertificateAppFactory extends
		Pkcs15CardApplicationFactory<IExtractCertificateApplication> {

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
				cardConnection);
		// Unlike the authenticate and decrypt factories, this one does not filter the certificates
		// by purpose and does not return null for an empty list. The generic application receives
		// the array as it is.
		Pkcs15CardHolderCertificateInfo certInfos[] = pkcs15CardInfo
				.getCardHolderCertificateInfos();
		return new GenericExtractCertificateApp(cardProduct, cardConnection,
				certInfos);
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

}
