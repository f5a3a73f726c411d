/*
 * Builds the qualified-signature application from the PKCS#15 QES cardholder certificates. It
 * returns null when there are none, a single QSignApp when there is one, and otherwise a
 * CompositeSignApp with one QSignApp per certificate. Each app uses the PKCS#15 application path
 * and the restriction from getQSigRestriction: -1 for a token that isMultiCard accepts, 1
 * otherwise.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		Pkcs15CardInfo ci = Pkcs15CardInfo.getPkcs15(product, connection);
		Pkcs15CardHolderCertificateInfo[] cardHolderCertificateInfos = ci
				.getCardHolderCertificateInfosQes();
		if (cardHolderCertificateInfos.length == 0) {
			// With no QES certificate the caller receives null, not an exception.
			return null;
		} else if (cardHolderCertificateInfos.length == 1) {
			return basicCreateApplication(product, connection, ci,
					cardHolderCertificateInfos[0]);
		} else {
			CompositeSignApp answer = new CompositeSignApp(product, connection);
			// The composite receives its apps in the order the certificates appear in the array.
			for (int i = 0; i < cardHolderCertificateInfos.length; i++) {
				answer.addCardHolderApplication(basicCreateApplication(product,
						connection, ci, cardHolderCertificateInfos[i]));
			}
			return answer;
		}
	}

	@SuppressWarnings("rawtypes")
	protected IQSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection, Pkcs15CardInfo ci,
			Pkcs15CardHolderCertificateInfo cardHolderCertificateInfo) {
		// Each QSignApp wraps exactly one certificate in a one-element array, even when it is
		// placed inside a composite.
		return new QSignApp(product, connection, ci.getApplicationPath(),
				new ICardHolderCertificateInfo[] { cardHolderCertificateInfo },
				getQSigRestriction(ci));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	protected int getQSigRestriction(Pkcs15CardInfo ci) {
		if (isMultiCard(ci)) {
			return -1;
		} else {
			return 1;
		}
	}
}
