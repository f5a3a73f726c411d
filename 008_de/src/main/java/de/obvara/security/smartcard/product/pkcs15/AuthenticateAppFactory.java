/*
 * Builds the authentication application for a PKCS#15 card from the authentication certificate
 * entries in its PKCS#15 data. No entries yields null, one entry yields a single AuthenticateApp,
 * and several entries yield a composite with one AuthenticateApp per entry.
 * supportsCardHolderCertificate tells whether a certificate's info object appears in that
 * authentication list.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.CompositeAuthenticateApp;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

public class AuthenticateAppFactory extends
		Pkcs15CardApplicationFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(ICardProduct product, ICardConnection connection) throws CardApplicationException {
		// The card info is read once and shared by all per-entry creations.
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(product, connection);
		Pkcs15CardHolderCertificateInfo[] infos = pkcs15
				.getCardHolderCertificateInfosAuthentication();
		if (infos.length == 0) {
			return null;
		}
		else if (infos.length == 1) {
			return basicCreateApplication(product, connection, pkcs15, infos[0]);
		}
		else {
			// Each entry gets its own application inside the composite, added in the order of the
			// array.
			CompositeAuthenticateApp compositeAuthenticateApp = new CompositeAuthenticateApp(product, connection);
			for (int i = 0; i < infos.length; i++) {
				IAuthenticateApplication app = basicCreateApplication(product, connection, pkcs15, infos[i]);
				compositeAuthenticateApp.addCardHolderApplication(app);
			}
			return compositeAuthenticateApp;
		}
	}

	protected IAuthenticateApplication basicCreateApplication(ICardProduct product, ICardConnection connection, Pkcs15CardInfo pkcs15, Pkcs15CardHolderCertificateInfo info) throws CardApplicationException {
		// Unlike the signature factory, this one does not check the key's usage: every entry
		// becomes an AuthenticateApp bound to the application path, with -1 passed as the security
		// status.
		return new AuthenticateApp(product, connection, pkcs15.getApplicationPath(), new ICardHolderCertificateInfo[] { info }, -1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

	@Override
	public boolean supportsCardHolderCertificate(CardInfoCardProduct cardProduct, ICardHolderCertificate cardHolderCertificate) {
		// The product must be a Pkcs15CardProduct, or the cast throws ClassCastException.
		Pkcs15CardInfo cardInfo = ((Pkcs15CardProduct) cardProduct).getPkcs15CardInfo(); 
		Pkcs15CardHolderCertificateInfo[] infos = cardInfo.getCardHolderCertificateInfosAuthentication();
		for (Pkcs15CardHolderCertificateInfo info : infos) {
			// This is a reference comparison, so an equal but separate info object does not count
			// as a match.
			if (info == cardHolderCertificate.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
