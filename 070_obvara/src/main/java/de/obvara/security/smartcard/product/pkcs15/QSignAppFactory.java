/*
 * Builds the qualified-signature application for a PKCS#15 card from its QES cardholder
 * certificate infos. If there are none it returns null. If there is one it returns a single
 * QSignApp. If there are several it returns a CompositeSignApp holding one QSignApp per
 * certificate, in the array's order. Each QSignApp gets the PKCS#15 application path, a
 * one-element certificate array and the fixed restriction 1.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

public class QSignAppFactory extends
		Pkcs15CardApplicationFactory<IQSignApplication> {

	public QSignAppFactory() {
		super();
	}

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(cardProduct, cardConnection);
		Pkcs15CardHolderCertificateInfo[] cdis = pkcs15.getCardHolderCertificateInfosQes();
		// With no QES certificates the factory returns null instead of creating an application.
		if (cdis.length == 0) {
			return null;
		}
		// Example: one certificate yields a bare QSignApp without a wrapper, while three yield a
		// composite with three children.
		if (cdis.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection, pkcs15, cdis[0]);
		}
		CompositeSignApp app = new CompositeSignApp(cardProduct, cardConnection);
		for (int i = 0; i < cdis.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cardProduct, cardConnection, pkcs15, cdis[i]));
		}
		return app;
	}

	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection cardConnection,
			Pkcs15CardInfo pkcs15, Pkcs15CardHolderCertificateInfo cdi) {
		// The restriction is fixed at 1 here; the overloaded helper takes exactly one certificate
		// info per application.
		return new QSignApp(cardProduct, cardConnection, pkcs15.getApplicationPath(),
				new ICardHolderCertificateInfo[] { cdi }, 1);
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
