/*
 * Builds the qualified signature application from the card's QES certificate infos. With no
 * certificate the result is null. With one certificate the result is a single QSignApp. With
 * several, a CompositeSignApp holds one QSignApp per certificate, in array order. Each QSignApp
 * gets the card's application path and a restriction of -1 for multi-card tokens, otherwise 1.
 */
package de.obvara.security.smartcard.product.tctrust;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo.getPkcs15(product, connection);
		Pkcs15CardHolderCertificateInfo[] certInfos = cardInfo
				.getCardHolderCertificateInfosQes();
		if (certInfos.length == 0) {
			// A card without QES certificates gets no qualified signature application; callers
			// receive null.
			return null;
		}
		if (certInfos.length == 1) {
			return basicCreateApplication(product, connection, cardInfo,
					certInfos[0]);
		}
		// Each certificate gets its own QSignApp, added to the composite one by one.
		CompositeSignApp result = new CompositeSignApp(product, connection);
		for (int i = 0; i < certInfos.length; i++) {
			IQSignApplication qSignApp = basicCreateApplication(product,
					connection, cardInfo, certInfos[i]);
			result.addCardHolderApplication(qSignApp);
		}
		return result;

	}

	protected IQSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection, Pkcs15CardInfo cardInfo,
			Pkcs15CardHolderCertificateInfo certInfo) {
		// The certificate is wrapped in a one-element array, so each QSignApp works with that
		// certificate only.
		return new QSignApp(product, connection, cardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { certInfo },
				getQSigRestriction(cardInfo));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	protected int getQSigRestriction(Pkcs15CardInfo cardInfo) {
		// Example: a token labelled "Signature Unlimited" gives -1; any label without "unlimited"
		// gives 1.
		if (isMultiCard(cardInfo)) {
			return -1;
		}
		return 1;
	}
}
