/*
 * Builds the authentication application for a PKCS#15 card from the authentication certificates in
 * its PKCS#15 info. The two-argument creator reads that info once and passes it, with each
 * certificate info, to the four-argument creator. It wraps two or more results in one
 * CompositeAuthenticateApp. Only certificates for which isPrivateKeyAllowedToDecrypt holds yield
 * an AuthenticateApp; the rest yield null.
 */
package de.obvara.security.smartcard.product.dorvovex;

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
 * An {@link IAuthenticateApplication} factory for common products.
 * 
 */
public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	public AuthenticateAppFactory() {
		super();
	}

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		final Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(
				cardProduct, connection);
		final Pkcs15CardHolderCertificateInfo[] certInfos = pkcs15CardInfo
				.getCardHolderCertificateInfosAuthentication();
		// With no authentication certificate there is no application, and null is returned.
		if (certInfos.length == 0) {
			return null;
		}
		// One certificate's result is returned as is, and it is null when that certificate's key
		// fails isPrivateKeyAllowedToDecrypt.
		if (certInfos.length == 1) {
			return basicCreateApplication(cardProduct, connection,
					pkcs15CardInfo, certInfos[0]);
		}
		final CompositeAuthenticateApp result = new CompositeAuthenticateApp(
				cardProduct, connection);
		// Each certificate's result is added to the composite in card order.
		for (int i = 0; i < certInfos.length; i++) {
			result.addCardHolderApplication(basicCreateApplication(cardProduct,
					connection, pkcs15CardInfo, certInfos[i]));
		}
		return result;
	}

	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection,
			Pkcs15CardInfo pkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo certInfo)
			throws CardApplicationException {
		if (isPrivateKeyAllowedToDecrypt(pkcs15CardInfo, certInfo)) {
			return new AuthenticateApp(
					cardProduct,
					connection,
					pkcs15CardInfo.getApplicationPath(),
					new ICardHolderCertificateInfo[] { certInfo }, -1
			);
		}
		// A certificate for which isPrivateKeyAllowedToDecrypt is false gets no authentication
		// application.
		return null;
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

	@Override
	public boolean supportsCardHolderCertificate(CardInfoCardProduct product,
			ICardHolderCertificate cardHolderCertificate) {
		Pkcs15CardHolderCertificateInfo[] certInfos = ((Pkcs15CardProduct) product)
				.getPkcs15CardInfo()
				.getCardHolderCertificateInfosAuthentication();
		for (Pkcs15CardHolderCertificateInfo pkcs15CardHolderCertificateInfo : certInfos) {
			// Matching is by reference, so only the info instance held in this product's PKCS#15
			// info matches; a product that is not a Pkcs15CardProduct makes the cast throw
			// ClassCastException.
			if (pkcs15CardHolderCertificateInfo == cardHolderCertificate
					.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
