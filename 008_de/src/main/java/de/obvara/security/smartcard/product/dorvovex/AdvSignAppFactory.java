/*
 * Builds the advanced-signature application for a PKCS#15 card, one per signature certificate in
 * its PKCS#15 info. The two-argument creator reads the card's PKCS#15 info once. It hands that
 * info, with each certificate info, to the four-argument creator, which picks an AdvSignApp or a
 * QSignApp for that certificate. Several certificates are wrapped in one CompositeSignApp, and
 * supportsCardHolderCertificate checks a certificate against the same signature list.
 */
package de.obvara.security.smartcard.product.dorvovex;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.AdvSignApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

/**
 * An {@link IAdvSignApplication} factory for common products.
 * 
 */
public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	public AdvSignAppFactory() {
		super();
	}

	@Override
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		final Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(
				cardProduct, connection);
		final Pkcs15CardHolderCertificateInfo[] certInfos = pkcs15CardInfo
				.getCardHolderCertificateInfosSignature();
		// With no signature certificate there is no application, so null is returned rather than
		// an empty composite.
		if (certInfos.length == 0) {
			return null;
		}
		// A single certificate's application is returned unwrapped, so callers get a composite
		// only for two or more certificates.
		if (certInfos.length == 1) {
			return basicCreateApplication(cardProduct, connection,
					pkcs15CardInfo, certInfos[0]);
		}
		final CompositeSignApp result = new CompositeSignApp(cardProduct,
				connection);
		// Children are added in card order; for three certificates the composite holds three
		// applications, each bound to one certificate info.
		for (int i = 0; i < certInfos.length; i++) {
			result.addCardHolderApplication(basicCreateApplication(cardProduct,
					connection, pkcs15CardInfo, certInfos[i]));
		}
		return result;
	}

	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection,
			Pkcs15CardInfo pkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo certInfo)
			throws CardApplicationException {
		// When isPrivateKeyAllowedToDecrypt holds for this certificate, an AdvSignApp is built;
		// otherwise the certificate becomes a QSignApp restricted by getQSigRestriction.
		if (isPrivateKeyAllowedToDecrypt(pkcs15CardInfo, certInfo)) {
			return new AdvSignApp(
					cardProduct,
					connection,
					pkcs15CardInfo.getApplicationPath(),
					new ICardHolderCertificateInfo[] { certInfo }, -1
			);
		}
		return new QSignApp(cardProduct, connection,
				pkcs15CardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { certInfo },
				getQSigRestriction(pkcs15CardInfo));
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

	@Override
	public boolean supportsCardHolderCertificate(CardInfoCardProduct product,
			ICardHolderCertificate cardHolderCertificate) {
		Pkcs15CardHolderCertificateInfo[] certInfos = ((Pkcs15CardProduct) product)
				.getPkcs15CardInfo().getCardHolderCertificateInfosSignature();
		for (Pkcs15CardHolderCertificateInfo pkcs15CardHolderCertificateInfo : certInfos) {
			// Matching is by reference, so only the very info object held in this product's
			// PKCS#15 info counts, not an equal copy; a product that is not a Pkcs15CardProduct
			// makes the cast throw ClassCastException.
			if (pkcs15CardHolderCertificateInfo == cardHolderCertificate
					.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
