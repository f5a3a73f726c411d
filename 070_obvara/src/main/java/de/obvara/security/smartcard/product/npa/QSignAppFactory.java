/*
 * Creates the qualified-signature application for an NPA card. It first opens a PACE channel with
 * the CAN, then picks a certificate from the card's PKCS#15 data. QES certificates come first, and
 * signature certificates are the fallback.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

/**
 * A factory implementation for {@link IQSignApplication}.
 * 
 */
public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	public QSignAppFactory() {
		super();
	}

	@Override
	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		try {
			IPinInfo pinCAN = ((NPACardProduct) cardProduct).getCanPinInfo();

			// Uses the CAN with chatId 1; an existing channel with the same pair is reused by
			// openPaceChannel.
			NPATools.openPaceChannel(connection, pinCAN, 1);

			Pkcs15CardHolderCertificateInfo[] certInfos = NPATools
					.getPkcs15(cardProduct, connection)
					.getCardHolderCertificateInfosQes();
			// The second getPkcs15 call returns the info cached by the first, so the card is not
			// parsed again.
			if (certInfos.length == 0) {
				// fall back to the signature certificates
				certInfos = NPATools.getPkcs15(cardProduct, connection)
						.getCardHolderCertificateInfosSignature();
			}
			if (certInfos.length >= 1) {
				// Only the first certificate is used, even when several are found.
				return new QSignApp(cardProduct, connection,
						cardProduct.lookupFileSelector("AID_ESIGN"), //$NON-NLS-1$
						new ICardHolderCertificateInfo[] { certInfos[0] }, 1);
			} else {
				return new QSignApp(cardProduct, connection,
						cardProduct.lookupFileSelector("AID_ESIGN"), //$NON-NLS-1$
						new ICardHolderCertificateInfo[] {}, 1);
			}
		} catch (Exception ex) {
			// Any exception, including a failed PACE open or PKCS#15 read, produces an application
			// with no certificate instead of propagating.
			return new QSignApp(cardProduct, connection,
					cardProduct.lookupFileSelector("AID_ESIGN"), //$NON-NLS-1$
					new ICardHolderCertificateInfo[] {}, 1);
		}
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
