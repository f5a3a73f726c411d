/*
 * Builds the qualified-signature card application for a PKCS#15 card from its QES certificate
 * infos. Creation never returns null here. With no certificate it still yields a QSignApp with an
 * empty certificate list at a fixed path. One certificate gives one QSignApp, and several are
 * gathered into a CompositeSignApp. Every per-certificate app carries the value getQSigRestriction
 * returns for the card's PKCS#15 info.
 */
package de.obvara.security.smartcard.product.swisssign;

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
 * An {@link IQSignApplication} abstract factory.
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
		// A card without QES certificates still gets an app. It is built on the fixed path "3f00"
		// instead of the PKCS#15 application path, with -1 as its last argument.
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
		// Children are added in array order, one QSignApp per QES certificate info.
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
		// Every certificate becomes a QSignApp; unlike the advanced-signature factory, no decrypt
		// check is made.
		return new QSignApp(cardProduct, cardConnection,
				pkcs15CardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { certInfo },
				getQSigRestriction(pkcs15CardInfo));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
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
			// This compares references, so only the info object held in this card's QES list
			// matches.
			if (candidate == certificate.getInfo()) {
				return true;
			}
		}
		return false;
		}

}
