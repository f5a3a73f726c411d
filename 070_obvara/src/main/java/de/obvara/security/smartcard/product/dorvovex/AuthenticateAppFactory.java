/*
 * Builds the authentication application for a PKCS#15 card from the certificates its card info
 * lists for authentication. The two-argument method reads the card info once and passes each
 * certificate to the four-argument overload, which creates an AuthenticateApp only when the
 * certificate's private key may decrypt and returns null otherwise. One certificate gives that
 * result directly, which may be null; several are gathered into a CompositeAuthenticateApp.
 */
package de.obvara.security.smartcard.product.dorvovex;

import de.obvara.security.smartcard.app.common.CompositeAuthenticateApp;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.AuthenticateApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

public class AuthenticateAppFactory extends CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		// Read once and reused for every certificate; a CardApplicationException propagates to the
		// caller.
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo.getPkcs15(cardProduct, connection);
		Pkcs15CardHolderCertificateInfo[] signatureCertificateInfos = cardInfo
				.getCardHolderCertificateInfosAuthentication();
		// No authentication certificate means the factory offers no application for this card.
		if (signatureCertificateInfos.length == 0) {
			// no authentication certificates
			return null;
		}
		if (signatureCertificateInfos.length == 1) {
			// a single authentication certificate, so simply expose it
			return basicCreateApplication(cardProduct, connection, cardInfo, signatureCertificateInfos[0]);
		}
		// multiple authentication certificates, so register a composite application
		CompositeAuthenticateApp app = new CompositeAuthenticateApp(cardProduct, connection);
		// Each certificate's result is added in array order, all built from the same card info and
		// connection.
		for (int i = 0; i < signatureCertificateInfos.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cardProduct, connection, cardInfo,
					signatureCertificateInfos[i]));
		}
		return app;
	}

	/**
	 * @param cardProduct
	 *            The card product creating the application
	 * @param connection
	 *            The card connection to create the application for
	 * @param cardInfo
	 *            The cardInfo instance
	 * @param certificateInfo
	 *            The certificateInfo instance
	 * 
	 */
	protected IAuthenticateApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection connection,
			Pkcs15CardInfo cardInfo, Pkcs15CardHolderCertificateInfo certificateInfo) {
		// Only a certificate whose key is allowed to decrypt is exposed, with -1 as the last
		// constructor argument, as in the advanced-sign factory.
		if (isPrivateKeyAllowedToDecrypt(cardInfo, certificateInfo)) {
			return new AuthenticateApp(cardProduct, connection, cardInfo.getApplicationPath(),
					new ICardHolderCertificateInfo[] { certificateInfo }, -1);
		}
		// A key that may not decrypt yields no application for this certificate.
		return null;
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}
}
