/*
 * Builds the qualified-signature application for a PKCS#15 card. It reads the card's QES
 * cardholder certificate entries and wraps each one in a QSignApp bound to the PKCS#15 application
 * path. The result is null, the single app, or a CompositeSignApp holding one app per certificate.
 * Every QSignApp gets its signature restriction from getQSigRestriction, which depends on whether
 * the inherited isMultiCard recognises the token.
 */
package de.obvara.security.smartcard.product.dtrust.g2;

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

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		Pkcs15CardInfo ci = Pkcs15CardInfo.getPkcs15(product, connection);
		Pkcs15CardHolderCertificateInfo[] cardHolderCertificateInfos = ci
				.getCardHolderCertificateInfosQes();
		// With no QES certificate there is no application, so callers get null rather than an
		// exception.
		if (cardHolderCertificateInfos.length == 0) {
			return null;
		} else if (cardHolderCertificateInfos.length == 1) {
			return basicCreateApplication(product, connection, ci,
					cardHolderCertificateInfos[0]);
		} else {
			// Several certificates, for example three, give one composite holding three QSignApps,
			// added in array order.
			CompositeSignApp answer = new CompositeSignApp(product, connection);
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
			Pkcs15CardHolderCertificateInfo cardHolderCertificateInfo) throws CardApplicationException {
		// The one certificate is wrapped in a one-element array, so each QSignApp carries exactly
		// one cardholder certificate, even inside a composite.
		QSignApp cardApplication = new QSignApp(product, connection,
				ci.getApplicationPath(),
				new ICardHolderCertificateInfo[] { cardHolderCertificateInfo },
				getQSigRestriction(ci));
		// Each app built here is allowed every digest algorithm in DIGEST_ALGORITHMS_ALL.
		cardApplication
				.setSupportedDigestAlgorithms(AbstractCardHolderApplication.DIGEST_ALGORITHMS_ALL);
		return cardApplication;
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	/**
	 * A token that isMultiCard accepts yields -1, and any other token yields 1.
	 */
	protected int getQSigRestriction(Pkcs15CardInfo ci) {
		if (isMultiCard(ci)) {
			return -1;
		} else {
			return 1;
		}
	}
}
