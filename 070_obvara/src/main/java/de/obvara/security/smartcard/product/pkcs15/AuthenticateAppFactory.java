/*
 * Builds authentication applications from the card's PKCS15 authentication certificates. No
 * certificate yields null, one yields a single AuthenticateApp, and several yield a composite
 * holding one AuthenticateApp per certificate. Each single application gets the PKCS15 application
 * path and a one-element certificate array.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.CompositeAuthenticateApp;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

/**
 * The card application factory for {@link IAuthenticateApplication}.
 * 
 */
public class AuthenticateAppFactory extends
		Pkcs15CardApplicationFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
				cardConnection);
		Pkcs15CardHolderCertificateInfo cardHolderCertificateInfo[] = pkcs15CardInfo
				.getCardHolderCertificateInfosAuthentication();
		// With no authentication certificate there is nothing to build, so null is returned
		// instead of an empty composite.
		if (cardHolderCertificateInfo.length == 0) {
			return null;
		}
		// A single certificate is returned directly, without the composite wrapper, so callers may
		// receive either type.
		if (cardHolderCertificateInfo.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection,
					pkcs15CardInfo, cardHolderCertificateInfo[0]);
		}
		CompositeAuthenticateApp compositeAuthenticateApp = new CompositeAuthenticateApp(
				cardProduct, cardConnection);
		// Children are added in the order the certificates are listed; for example, three
		// certificates give a composite with three applications.
		for (int i = 0; i < cardHolderCertificateInfo.length; i++) {
			compositeAuthenticateApp
					.addCardHolderApplication(basicCreateApplication(
							cardProduct, cardConnection, pkcs15CardInfo,
							cardHolderCertificateInfo[i]));
		}
		return compositeAuthenticateApp;
	}

	/**
	 * Return an {@link IAuthenticateApplication} for a single certificate.
	 * 
	 * @param cardProduct
	 * @param cardConnection
	 * @param pkcs15CardInfo
	 * @param pkcs15CardHolderCertificateInfo
	 * 
	 * @return a {@link AuthenticateApp} instance.
	 */
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection,
			Pkcs15CardInfo pkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo pkcs15CardHolderCertificateInfo) {
		// The local id is passed as -1 and the certificate is wrapped in a one-element array, so
		// each application serves exactly one certificate.
		return new AuthenticateApp(cardProduct, cardConnection,
				pkcs15CardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { pkcs15CardHolderCertificateInfo },
				-1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

}
