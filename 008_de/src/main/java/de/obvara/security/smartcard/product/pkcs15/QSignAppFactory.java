/*
 * Builds the qualified-signature application for a PKCS#15 card from the QES certificate infos
 * listed in its card info. If there are none, it returns a QSignApp on a fixed path with no
 * certificate infos. If there is one, it returns a single QSignApp on the card info's application
 * path. If there are several, it gathers one QSignApp per certificate into a CompositeSignApp.
 * supportsCardHolderCertificate checks certificates against that same QES list.
 */
package de.obvara.security.smartcard.product.pkcs15;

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

/**
 * Factory to create the correct applature for Pkcs#15 cards
 */
public class QSignAppFactory extends Pkcs15CardApplicationFactory<IQSignApplication> {

	public QSignAppFactory() {
		super();
	}

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// The card info is read once and shared by every application built below, so all of them
		// get the same application path.
		Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct, cardConnection);
		Pkcs15CardHolderCertificateInfo[] qesInfos = pkcs15CardInfo
				.getCardHolderCertificateInfosQes();
		if (qesInfos.length == 0) {
			// no QES certificate, fall back to the master file
			return new QSignApp(cardProduct, cardConnection, new CardFilePath("3f00"),
					new ICardHolderCertificateInfo[0], -1);
		}
		if (qesInfos.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection, pkcs15CardInfo, qesInfos[0]);
		}
		// multiple QSigs, present composite
		CompositeSignApp compositeSignApp = new CompositeSignApp(cardProduct, cardConnection);
		// Members are added in the order of qesInfos and each is built through the protected
		// four-argument method, so one override changes both the single and the composite case.
		for (int i = 0; i < qesInfos.length; i++) {
			IQSignApplication qSignApp = basicCreateApplication(cardProduct, cardConnection,
					pkcs15CardInfo, qesInfos[i]);
			compositeSignApp.addCardHolderApplication(qSignApp);
		}
		return compositeSignApp;
	}

	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection, Pkcs15CardInfo aPkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo aQesCert) throws CardApplicationException {
		// Each certificate-backed application holds exactly one certificate info and passes 1 as
		// its last argument, where the empty-list fallback passes -1.
		return new QSignApp(cardProduct, cardConnection, aPkcs15CardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { aQesCert }, 1);
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	@Override
	public boolean supportsCardHolderCertificate(CardInfoCardProduct aProduct,
			ICardHolderCertificate aCert) {
		// The cast requires aProduct to be a Pkcs15CardProduct, otherwise ClassCastException is
		// raised; the match uses ==, so aCert.getInfo() must be the very instance held in the
		// product's card info, and an empty QES list gives false.
		Pkcs15CardHolderCertificateInfo[] qesInfos = ((Pkcs15CardProduct) aProduct)
				.getPkcs15CardInfo().getCardHolderCertificateInfosQes();
		for (Pkcs15CardHolderCertificateInfo qesInfo : qesInfos) {
			if (qesInfo == aCert.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
