/*
 * Builds the QSignApp after opening a PACE channel with the product's CAN PIN info, no PIN value
 * and CHAT id 1. The first QES certificate from the PKCS#15 info, or else the first signature
 * certificate, is handed to the app. Without such a certificate, or on any failure other than
 * CardAuthenticationException, the app is built with no certificates; every variant uses the
 * AID_ESIGN selector and maxTry 1.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

public class QSignAppFactory
		extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		try {
			int chatId = 0x01;
			NPATools.establishPaceChannel(connection,
					((NPACardProduct) cardProduct).getCanPinInfo(), null,
					chatId);
			Pkcs15CardHolderCertificateInfo[] hcis = NPATools.getPkcs15(
					cardProduct, connection)
					.getCardHolderCertificateInfosQes();
			if (hcis.length == 0) {
				// This second getPkcs15 call returns the info cached on the card by the first
				// call.
				hcis = NPATools.getPkcs15(cardProduct, connection)
						.getCardHolderCertificateInfosSignature();
			}
			if (hcis.length >= 1) {
				return new QSignApp(cardProduct, connection,
						cardProduct.lookupFileSelector("AID_ESIGN"), //$NON-NLS-1$
						new ICardHolderCertificateInfo[] { hcis[0] }, 1);
			} else {
				return new QSignApp(cardProduct, connection,
						cardProduct.lookupFileSelector("AID_ESIGN"), //$NON-NLS-1$
						new ICardHolderCertificateInfo[] {}, 1);
			}
		} catch (CardAuthenticationException e) {
			// Authentication failures reach the caller instead of producing an app without
			// certificates.
			throw e;
		} catch (Exception e) {
			// no pkcs15 and/or no signing certificates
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
