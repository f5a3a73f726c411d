/*
 * Builds the advanced-signature application for a PKCS#15 card from the certificates its card info
 * lists for signature. The two-argument method reads the card info once, then hands each
 * certificate to the four-argument overload, which decides per certificate between an AdvSignApp
 * and a QSignApp. With one certificate, that result is returned directly; with several, the
 * results are collected into a CompositeSignApp. getQSigRestriction comes from CommonAppFactory,
 * and isPrivateKeyAllowedToDecrypt is inherited from the PKCS#15 base factory.
 */
package de.obvara.security.smartcard.product.dorvovex;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.AdvSignApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		// Fetched once and shared by every per-certificate call below; a CardApplicationException
		// raised here propagates to the caller.
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo.getPkcs15(cardProduct, connection);
		Pkcs15CardHolderCertificateInfo[] signatureCertificateInfos = cardInfo.getCardHolderCertificateInfosSignature();
		if (signatureCertificateInfos.length == 0) {
			// no signature certificates
			return null;
		}
		// Exactly one certificate needs no composite wrapper, so its application is the factory's
		// result.
		if (signatureCertificateInfos.length == 1) {
			// a single signing certificate, so simply expose it
			return basicCreateApplication(cardProduct, connection, cardInfo, signatureCertificateInfos[0]);
		}
		// multiple signing certificates, so register a composite application
		CompositeSignApp app = new CompositeSignApp(cardProduct, connection);
		// Certificates are wrapped in array order, each in its own single-certificate application
		// over the same connection and application path.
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
	 *            The certificate info instance
	 * 
	 */
	protected IAdvSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection connection,
			Pkcs15CardInfo cardInfo, Pkcs15CardHolderCertificateInfo certificateInfo) {
		// A certificate whose private key may decrypt becomes an AdvSignApp with -1 as the last
		// argument; otherwise it is exposed as a QSignApp, which the return type shows is also an
		// IAdvSignApplication.
		if (isPrivateKeyAllowedToDecrypt(cardInfo, certificateInfo)) {
			return new AdvSignApp(cardProduct, connection, cardInfo.getApplicationPath(),
					new ICardHolderCertificateInfo[] { certificateInfo }, -1);
		}
		// The restriction is -1 when the token label contains "enterprise" in any case, e.g. "My
		// Enterprise Token", and 1 otherwise, e.g. "My Token".
		return new QSignApp(cardProduct, connection, cardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { certificateInfo }, getQSigRestriction(cardInfo));
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}
}
