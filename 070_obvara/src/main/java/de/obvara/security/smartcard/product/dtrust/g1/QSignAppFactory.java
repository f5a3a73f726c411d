/*
 * Builds the qualified-signature application from the QES card-holder certificates in the card's
 * PKCS#15 data. With none it yields null, with one a single QSignApp, and with several a
 * CompositeSignApp holding one QSignApp per certificate. Each QSignApp is bound to the PKCS#15
 * application path and accepts every digest algorithm in DIGEST_ALGORITHMS_ALL. Each also gets a
 * restriction value that depends on whether the token label marks a multi-card.
 */
package de.obvara.security.smartcard.product.dtrust.g1;

import de.obvara.security.smartcard.app.common.AbstractCardHolderApplication;
import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

/**
 * The application factory for {@link QSignApp}.
 * 
 */
public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo
				.getPkcs15(product, connection);
		Pkcs15CardHolderCertificateInfo[] chCertificateInfos = cardInfo
				.getCardHolderCertificateInfosQes();
		// No QES certificate means no application, so callers receive null rather than an
		// exception.
		if (chCertificateInfos.length == 0) {
			return null;
		}
		if (chCertificateInfos.length == 1) {
			return basicCreateApplication(product, connection, cardInfo,
					chCertificateInfos[0]);
		}

		// we seem to have multiple choices - create a root application
		CompositeSignApp app = new CompositeSignApp(product, connection);
		// Children are added in the order the certificates appear in the array; for example, three
		// certificates give three QSignApps under one composite.
		for (int i = 0; i < chCertificateInfos.length; i++) {
			IQSignApplication signApp = basicCreateApplication(product,
					connection, cardInfo, chCertificateInfos[i]);
			app.addCardHolderApplication(signApp);
		}
		return app;
	}

	protected IQSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection, Pkcs15CardInfo cardInfo,
			Pkcs15CardHolderCertificateInfo cardHolderCertificateInfo) throws CardApplicationException {
		QSignApp app = new QSignApp(product, connection,
				cardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { cardHolderCertificateInfo },
				getQSigRestriction(cardInfo));
		app.setSupportedDigestAlgorithms(AbstractCardHolderApplication.DIGEST_ALGORITHMS_ALL);
		return app;
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	/**
	 * Returns -1 when the token label contains "multicard" in any letter case, otherwise 1.
	 */
	protected int getQSigRestriction(Pkcs15CardInfo cardInfo) {
		if (isMultiCard(cardInfo)) {
			return -1;
		}
		return 1;
	}

}
