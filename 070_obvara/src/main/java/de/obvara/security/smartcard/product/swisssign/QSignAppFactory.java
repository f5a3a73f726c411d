package de.obvara.security.smartcard.product.swisssign;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

/**
 * Builds qualified signature applications. Every QES certificate becomes a QSignApp with the
 * label-derived restriction, and no digest or DSI adjustments are made.
 */
public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	/**
	 * Returns null when there are no QES certificates, the single application for one, and a
	 * composite with one child per certificate otherwise.
	 */
	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo.getPkcs15(cardProduct, connection);
		Pkcs15CardHolderCertificateInfo[] signatureCertificateInfos = cardInfo.getCardHolderCertificateInfosQes();
		if (signatureCertificateInfos.length == 0) {
			// no signature certificates
			return null;
		}
		if (signatureCertificateInfos.length == 1) {
			// a single signing certificate, so simply expose it
			return basicCreateApplication(cardProduct, connection, cardInfo, signatureCertificateInfos[0]);
		}
		// multiple signing certificates, so register a composite application
		CompositeSignApp app = new CompositeSignApp(cardProduct, connection);
		for (int i = 0; i < signatureCertificateInfos.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cardProduct, connection, cardInfo,
					signatureCertificateInfos[i]));
		}
		return app;
	}

	/**
	 * @param cardProduct
	 *            The card product to create the application
	 * @param connection
	 *            The card connection to create the application for
	 * @param cardInfo
	 *            The Pkcs15 card info instance to use
	 * @param certificateInfo
	 *            The Pkcs15 certificate Info instance to use
	 * 
	 */
	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection connection,
			Pkcs15CardInfo cardInfo, Pkcs15CardHolderCertificateInfo certificateInfo) {
		// The restriction is recomputed from the token label on each call, so all children of a
		// composite share the same value.
		return new QSignApp(cardProduct, connection, cardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { certificateInfo }, getQSigRestriction(cardInfo));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}
}
