/*
 * Builds qualified-signature applications for PKCS#15 cards from the qualified certificate entries
 * in the card's PKCS#15 info. The number of entries decides the result: none gives a QSignApp
 * rooted at 3f00 with no certificates, one gives a single QSignApp on the application path, and
 * several give a CompositeSignApp that holds one QSignApp per certificate. The restriction for the
 * certificate-bound apps comes from isMultiCard. supportsCardHolderCertificate checks a
 * certificate against the same entry list.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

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

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(final ICardProduct cp,
			final ICardConnection scc) throws CardApplicationException {
		// The card info is read once here and shared by every application built in this call.
		final Pkcs15CardInfo cardInfo = Pkcs15CardInfo.getPkcs15(cp, scc);
		final Pkcs15CardHolderCertificateInfo[] cciSet = cardInfo
				.getCardHolderCertificateInfosQes();
		if (cciSet.length == 0) {
			// this is a signature card without qualified certificate
			// 3f00 is the directory to initialise the file system with
			return new QSignApp(cp, scc, new CardFilePath("3f00"),
					new ICardHolderCertificateInfo[0], -1);
		}
		// With exactly one qualified certificate, the single app is returned directly, with no
		// composite wrapper.
		if (cciSet.length == 1) {
			return basicCreateApplication(cp, scc, cardInfo, cciSet[0]);
		}
		// this is a signature card with several qualified certificates
		final CompositeSignApp app = new CompositeSignApp(cp, scc);
		// Children are added in array order, each bound to one certificate; for example, three
		// entries give a composite with three QSignApp children.
		for (int i = 0; i < cciSet.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cp, scc,
					cardInfo, cciSet[i]));
		}
		return app;
	}

	/**
	 * Builds one QSignApp bound to a single certificate on the application path from the PKCS#15
	 * info. The restriction is computed again on each call from the same card info.
	 */
	protected IQSignApplication basicCreateApplication(final ICardProduct cp,
			final ICardConnection scc, final Pkcs15CardInfo cardInfo,
			final Pkcs15CardHolderCertificateInfo cci)
			throws CardApplicationException {
		return new QSignApp(cp, scc, cardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { cci },
				getQSigRestriction(cardInfo));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	/**
	 * Gives -1 for a multi card and 1 otherwise; the branch for a card with no certificate also
	 * passes -1.
	 */
	protected int getQSigRestriction(final Pkcs15CardInfo cardInfo) {
		if (isMultiCard(cardInfo)) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * As a Pkcs15CardInfo can define several certificates, this must be
	 * checked by comparing the objects.
	 * 
	 */
	@Override
	public boolean supportsCardHolderCertificate(final CardInfoCardProduct ccp,
			final ICardHolderCertificate cc) {
		// The cast requires the product to be a Pkcs15CardProduct; any other CardInfoCardProduct
		// throws ClassCastException here.
		final Pkcs15CardProduct pkcs15CardProduct = (Pkcs15CardProduct) ccp;
		final Pkcs15CardHolderCertificateInfo[] cciSet = pkcs15CardProduct
				.getPkcs15CardInfo().getCardHolderCertificateInfosQes();
		for (final Pkcs15CardHolderCertificateInfo cci : cciSet) {
			// This is an identity match, so an equal but separately built info object does not
			// count.
			if (cci == cc.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
