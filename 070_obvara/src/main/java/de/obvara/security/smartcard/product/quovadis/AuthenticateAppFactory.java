/*
 * Builds the authentication application from the card's authentication certificate infos. If there
 * are none it returns null. If there is one it returns a single AuthenticateApp. If there are
 * several it returns a CompositeAuthenticateApp with one AuthenticateApp per certificate, in the
 * array's order. Each is created with the PKCS#15 application path, a one-element certificate
 * array and restriction -1.
 */
package de.obvara.security.smartcard.product.quovadis;

import de.obvara.security.smartcard.app.common.CompositeAuthenticateApp;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.AuthenticateApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo
				.getPkcs15(cardProduct, cardConnection);
		Pkcs15CardHolderCertificateInfo[] cdis = pkcs15
				.getCardHolderCertificateInfosAuthentication();
		if (cdis.length == 0) {
			// Returning null means the card offers no authentication application.
			return null;
		}
		if (cdis.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection, pkcs15,
					cdis[0]);
		}
		// The composite is only built for two or more certificates; the children are added in the
		// order the card info lists them.
		CompositeAuthenticateApp app = new CompositeAuthenticateApp(
				cardProduct, cardConnection);
		for (int i = 0; i < cdis.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cardProduct,
					cardConnection, pkcs15, cdis[i]));
		}
		return app;
	}

	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection,
			Pkcs15CardInfo pkcs15, Pkcs15CardHolderCertificateInfo cdi) {
		// Restriction -1 is passed here, whereas the PKCS#15 QES factory passes 1.
		return new AuthenticateApp(cardProduct, cardConnection, pkcs15
				.getApplicationPath(),
				new ICardHolderCertificateInfo[] { cdi },
				-1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

}
