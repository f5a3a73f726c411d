/*
 * Builds advanced-signature applications from the signature card-holder certificates in the card's
 * PKCS#15 data. No certificate gives null, exactly one gives a single AdvSignApp, and several give
 * a CompositeSignApp holding one AdvSignApp per certificate. Each AdvSignApp is bound to the
 * PKCS#15 application path and wraps its certificate in a one-element array.
 */
package de.obvara.security.smartcard.product.dtrust.g2;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

/**
 * The application factory for {@link AdvSignApp}.
 * 
 */
public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo.getPkcs15(product, connection);
		Pkcs15CardHolderCertificateInfo[] chCertificateInfos = cardInfo
				.getCardHolderCertificateInfosSignature();
		// An empty certificate list yields null, so callers must handle a missing application.
		if (chCertificateInfos.length == 0) {
			return null;
		}
		if (chCertificateInfos.length == 1) {
			return basicCreateApplication(product, connection, cardInfo,
					chCertificateInfos[0]);
		}

		// we seem to have multiple choices - create a root application
		CompositeSignApp app = new CompositeSignApp(product, connection);
		// For example, two signature certificates produce a composite with two children, and the
		// first certificate's app is added first.
		for (int i = 0; i < chCertificateInfos.length; i++) {
			IAdvSignApplication signApp = basicCreateApplication(product,
					connection, cardInfo, chCertificateInfos[i]);
			app.addCardHolderApplication(signApp);
		}
		return app;
	}

	/**
	 * Creates the app for one certificate from the application path, a one-element certificate
	 * array and -1 as the maximum digest value length.
	 */
	protected IAdvSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection, Pkcs15CardInfo cardInfo,
			Pkcs15CardHolderCertificateInfo cardHolderCertificateInfo) throws CardApplicationException {
		if (isPrivateKeyAllowedToDecrypt(cardInfo, cardHolderCertificateInfo)) {
			return new AdvSignApp(product, connection,
					cardInfo.getApplicationPath(),
					new ICardHolderCertificateInfo[] { cardHolderCertificateInfo },
					-1);
		}
		return new AdvSignApp(product, connection,
				cardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { cardHolderCertificateInfo },
				-1);
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}
}
