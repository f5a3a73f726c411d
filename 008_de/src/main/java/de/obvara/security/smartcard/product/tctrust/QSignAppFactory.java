/*
 * Builds the qualified-signature card application for TCTrust PKCS#15 cards from their QES
 * certificate infos. The two-argument basicCreateApplication fetches the PKCS#15 info. It returns
 * a QSignApp with no certificates at a fixed path when there are none, one QSignApp for a single
 * certificate, and a CompositeSignApp of per-certificate apps for several. This class defines
 * getQSigRestriction itself, so each per-certificate app gets -1 when isMultiCard reports a multi
 * card and 1 otherwise.
 */
package de.obvara.security.smartcard.product.tctrust;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

/**
 * An {@link IQSignApplication} factory for TCTrust cards.
 * 
 */
public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
				cardConnection);
		Pkcs15CardHolderCertificateInfo[] infos = pkcs15CardInfo
				.getCardHolderCertificateInfosQes();
		// Even without QES certificates an app is returned, built on the fixed path "3f00" with an
		// empty certificate array and -1 as the last argument.
		if (infos.length == 0) {
			return new QSignApp(cardProduct, cardConnection, new CardFilePath(
					"3f00"), new ICardHolderCertificateInfo[] {}, -1);
		}
		if (infos.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection,
					pkcs15CardInfo, infos[0]);
		}
		// found multiple certificates
		CompositeSignApp app = new CompositeSignApp(cardProduct, cardConnection);
		// One QSignApp per QES info is added, in array order; for example, two infos give a
		// composite with two children.
		for (int i = 0; i < infos.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cardProduct,
					cardConnection, pkcs15CardInfo, infos[i]));
		}
		return app;

	}

	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection,
			Pkcs15CardInfo pkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo certInfo)
			throws CardApplicationException {
		// The last argument comes from this class's getQSigRestriction, so it is always -1 or 1.
		return new QSignApp(cardProduct, cardConnection,
				pkcs15CardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { certInfo },
				getQSigRestriction(pkcs15CardInfo));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	/**
	 * Assumed signature restriction: -1 for multi cards, 1 otherwise.
	 * 
	 */
	protected int getQSigRestriction(Pkcs15CardInfo pkcs15CardInfo) {
		// For example, a card that isMultiCard accepts gives -1 and any other card gives 1;
		// nothing else in the PKCS#15 info changes the result.
		if (isMultiCard(pkcs15CardInfo)) {
			return -1;
		}
		return 1;
	}

	@Override
	public boolean supportsCardHolderCertificate(
			CardInfoCardProduct cardProduct, ICardHolderCertificate certificate) {
		// The cast throws ClassCastException for a product that is not a Pkcs15CardProduct.
		Pkcs15CardInfo info = ((Pkcs15CardProduct) cardProduct)
				.getPkcs15CardInfo();
		Pkcs15CardHolderCertificateInfo[] infos = info
						.getCardHolderCertificateInfosQes();
		for (Pkcs15CardHolderCertificateInfo candidate : infos) {
			// Matching uses reference identity, so an equal but separate info object is reported
			// as unsupported.
			if (candidate == certificate.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
