/*
 * Creates the certificate extraction application for an NPA card. It first opens a PACE channel
 * with the CAN under qualifier 1, using a localized prompt that names the terminal and the PIN
 * label. It then searches the PKCS#15 structure for a card holder certificate. The app receives at
 * most one certificate, taken from the QES list or, if that is empty, from the signature list. It
 * receives an empty array when both lists are empty.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationCardUnavailable;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.tools.message.MessageBundle;

/**
 * Factory for an {@link IExtractCertificateApplication} implementation.
 */
public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	/**
	 * Localized messages of this package, used here for the PACE prompt text.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		try {
			// The cast requires the product to be an NPACardProduct; any other product throws
			// ClassCastException before the card is contacted.
			IPinInfo pinPaceInfo = ((NPACardProduct) cardProduct)
					.getCanPinInfo();

			NPATools.establishPaceChannel(cardConnection, pinPaceInfo, null, 1,
					Msg.getString("ExtractCertificateAppFactory.pacePinEntry",
							cardConnection.getCardTerminal().getName(),
							pinPaceInfo.getLabel()));

			Pkcs15CardHolderCertificateInfo[] cardQesCertificateInfos = NPATools
					.getPkcs15(cardProduct, cardConnection)
					.getCardHolderCertificateInfosQes();
			if (cardQesCertificateInfos.length == 0)
				cardQesCertificateInfos = NPATools.getPkcs15(cardProduct,
						cardConnection).getCardHolderCertificateInfosSignature();

			// Only the first entry is passed on; for example, two QES certificates yield an app
			// that holds just index 0.
			if (cardQesCertificateInfos.length >= 1) {
				return new GenericExtractCertificateApp(cardProduct,
						cardConnection, new ICardHolderCertificateInfo[] { cardQesCertificateInfos[0] });
			} else {
				return new GenericExtractCertificateApp(cardProduct,
						cardConnection, new ICardHolderCertificateInfo[] {});
			}
		} catch (CardAuthenticationException e) {
			throw e;
		} catch (CardApplicationCardReset e) {
			throw e;
		} catch (CardApplicationCardUnavailable e) {
			throw e;
		} catch (CardApplicationException e) {
			throw e;
		}
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

}
