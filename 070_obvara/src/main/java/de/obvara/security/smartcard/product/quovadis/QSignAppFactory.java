/*
 * Builds the qualified-signature application for this card family from the QES cardholder
 * certificate infos. If there are none it returns null. If there is one it returns a single
 * QSignApp. If there are several it returns a CompositeSignApp with one QSignApp per certificate.
 * Unlike the PKCS#15 factory of the same name, the restriction comes from the overridable
 * getQSigRestriction hook, so a subclass can derive it from the card info.
 */
package de.obvara.security.smartcard.product.quovadis;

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
	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(cardProduct, cardConnection);
		Pkcs15CardHolderCertificateInfo[] cdis = pkcs15.getCardHolderCertificateInfosQes();
		if (cdis.length == 0) {
			// With no QES certificates, no application is created and null is returned.
			return null;
		}
		if (cdis.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection, pkcs15, cdis[0]);
		}
		// Each child is created through the helper, so the restriction hook runs once per
		// certificate.
		CompositeSignApp app = new CompositeSignApp(cardProduct, cardConnection);
		for (int i = 0; i < cdis.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cardProduct, cardConnection, pkcs15, cdis[i]));
		}
		return app;
	}

	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection cardConnection,
			Pkcs15CardInfo pkcs15, Pkcs15CardHolderCertificateInfo cdi) {
		// getQSigRestriction is called with the same card info for each certificate, so it returns
		// the same value for every child unless an override keeps state.
		return new QSignApp(cardProduct, cardConnection, pkcs15.getApplicationPath(),
				new ICardHolderCertificateInfo[] { cdi }, getQSigRestriction(pkcs15));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	/**
	 * Hook that decides the restriction of a created QSignApp.
	 * 
	 * @param pkcs15
	 * @return The restriction passed to the created QSignApp.
	 */
	protected int getQSigRestriction(Pkcs15CardInfo pkcs15) {
		// By default this gives restriction 1, the same value the PKCS#15 QES factory fixes.
		return 1;
	}
}
