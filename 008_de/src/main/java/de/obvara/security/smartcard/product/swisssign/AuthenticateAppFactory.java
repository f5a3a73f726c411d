/*
 * Builds the authentication card application for a PKCS#15 card from its authentication
 * certificate infos. The two-argument basicCreateApplication fetches the PKCS#15 info. It returns
 * null when there are none, the per-certificate app when there is one, and a
 * CompositeAuthenticateApp with one app per certificate when there are several. The
 * per-certificate overload builds an AuthenticateApp only when the key is allowed to decrypt, and
 * otherwise returns null.
 */
package de.obvara.security.smartcard.product.swisssign;

import de.obvara.security.smartcard.app.common.CompositeAuthenticateApp;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.AuthenticateApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * An {@link IAuthenticateApplication} abstract factory.
 * 
 */
public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	public AuthenticateAppFactory() {
		super();
	}

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
				cardConnection);
		Pkcs15CardHolderCertificateInfo[] infos = pkcs15CardInfo
				.getCardHolderCertificateInfosAuthentication();
		// No authentication certificate means no application, so null is returned.
		if (infos.length == 0) {
			return null;
		}
		// With exactly one certificate, the result is whatever the overload returns, so it is null
		// when that key may not decrypt.
		if (infos.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection,
					pkcs15CardInfo, infos[0]);
		}
		// found multiple certificates
		CompositeAuthenticateApp app = new CompositeAuthenticateApp(
				cardProduct, cardConnection);
		// Each certificate's app is added as the overload returns it, in the order the info array
		// lists them.
		for (int i = 0; i < infos.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cardProduct,
					cardConnection, pkcs15CardInfo, infos[i]));
		}
		return app;

	}

	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection,
			Pkcs15CardInfo pkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo certInfo)
			throws CardApplicationException {
		// Only keys allowed to decrypt become authentication apps; this overload has no second app
		// class to fall back on.
		if (isPrivateKeyAllowedToDecrypt(pkcs15CardInfo, certInfo)) {
			return new AuthenticateApp(cardProduct, cardConnection,
					pkcs15CardInfo.getApplicationPath(),
					new ICardHolderCertificateInfo[] { certInfo }, -1);
		} else {
			return null;
		}
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

	@Override
	public boolean supportsCardHolderCertificate(CardInfoCardProduct cardProduct,
			ICardHolderCertificate certificate) {
		// The cast throws ClassCastException for a product that is not a Pkcs15CardProduct.
		Pkcs15CardInfo info = ((Pkcs15CardProduct) cardProduct)
				.getPkcs15CardInfo();
		Pkcs15CardHolderCertificateInfo[] infos = info
				.getCardHolderCertificateInfosAuthentication();
		for (Pkcs15CardHolderCertificateInfo candidate : infos) {
			// This is reference identity: only the exact info object from this card's
			// authentication list counts as supported.
			if (candidate == certificate.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
