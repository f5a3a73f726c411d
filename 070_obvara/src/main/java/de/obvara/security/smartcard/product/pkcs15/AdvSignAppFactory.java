package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

/**
 * The card application factory for {@link IAdvSignApplication}.
 * 
 */
public class AdvSignAppFactory extends
		Pkcs15CardApplicationFactory<IAdvSignApplication> {

	/**
	 * Returns null when there is no signature certificate. One certificate gives a single app.
	 * Several give a composite with one app per certificate, in array order.
	 */
	@Override
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
				cardConnection);
		Pkcs15CardHolderCertificateInfo cardHolderCertificateInfo[] = pkcs15CardInfo
				.getCardHolderCertificateInfosSignature();
		// Without a signature certificate this application is not offered for the card.
		if (cardHolderCertificateInfo.length == 0) {
			return null;
		}
		if (cardHolderCertificateInfo.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection,
					pkcs15CardInfo, cardHolderCertificateInfo[0]);
		}
		// Each child is chosen per certificate, so a composite may mix AdvSignApp and QSignApp
		// instances.
		CompositeSignApp advSignApplication = new CompositeSignApp(
				cardProduct, cardConnection);
		for (int i = 0; i < cardHolderCertificateInfo.length; i++) {
			advSignApplication
					.addCardHolderApplication(basicCreateApplication(
							cardProduct, cardConnection, pkcs15CardInfo,
							cardHolderCertificateInfo[i]));
		}
		return advSignApplication;
	}

	/**
	 * Return an {@link IAdvSignApplication} for a single signature full
	 * application.
	 * 
	 * @param cardProduct
	 * @param cardConnection
	 * @param pkcs15CardInfo
	 * @param pkcs15CardHolderCertificateInfo
	 * 
	 * @return a {@link AdvSignApp} instance if the private key may decrypt, a
	 *         {@link QSignApp} instance otherwise.
	 */
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection,
			Pkcs15CardInfo pkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo pkcs15CardHolderCertificateInfo) {
		// Only keys allowed to decrypt get the raw decipher signing path. Any other key falls back
		// to QSignApp.
		if (isPrivateKeyAllowedToDecrypt(pkcs15CardInfo,
				pkcs15CardHolderCertificateInfo)) {
			return new AdvSignApp(cardProduct, cardConnection,
					pkcs15CardInfo.getApplicationPath(),
					new ICardHolderCertificateInfo[] { pkcs15CardHolderCertificateInfo },
					-1);
		} else {
			return new QSignApp(cardProduct, cardConnection,
					pkcs15CardInfo.getApplicationPath(),
					new ICardHolderCertificateInfo[] { pkcs15CardHolderCertificateInfo },
					-1);
		}
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
