/*
 * Builds decrypt applications from the card's PKCS15 encryption certificates. No certificate
 * yields null, one yields a single DecryptApp, and several yield a CompositeDecryptApp holding one
 * DecryptApp per certificate.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.CompositeDecryptApp;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

/**
 * The card application factory for {@link IDecryptApplication}.
 * 
 */
public class DecryptAppFactory extends
		Pkcs15CardApplicationFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
				cardConnection);
		Pkcs15CardHolderCertificateInfo cardHolderCertificateInfo[] = pkcs15CardInfo
				.getCardHolderCertificateInfosEncryption();
		// With no encryption certificate nothing is built, and the caller receives null rather
		// than an empty composite.
		if (cardHolderCertificateInfo.length == 0) {
			return null;
		}
		// One certificate is returned directly without the composite wrapper, so callers may
		// receive either type.
		if (cardHolderCertificateInfo.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection,
					pkcs15CardInfo, cardHolderCertificateInfo[0]);
		}
		CompositeDecryptApp compositeDecryptApp = new CompositeDecryptApp(
				cardProduct, cardConnection);
		// Children follow the order of the certificate array; for example, two encryption
		// certificates give a composite with two DecryptApp instances.
		for (int i = 0; i < cardHolderCertificateInfo.length; i++) {
			compositeDecryptApp
					.addCardHolderApplication(basicCreateApplication(
							cardProduct, cardConnection, pkcs15CardInfo,
							cardHolderCertificateInfo[i]));
		}
		return compositeDecryptApp;
	}

	/**
	 * Return an {@link IDecryptApplication} for a single certificate.
	 * 
	 * @param cardProduct
	 * @param cardConnection
	 * @param pkcs15CardInfo
	 * @param pkcs15CardHolderCertificateInfo
	 * 
	 * @return a {@link DecryptApp} instance.
	 */
	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection,
			Pkcs15CardInfo pkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo pkcs15CardHolderCertificateInfo) {
		// Every DecryptApp receives the PKCS15 application path, a one-element certificate array
		// and local id -1, so it serves exactly that certificate.
		return new DecryptApp(cardProduct, cardConnection,
				pkcs15CardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { pkcs15CardHolderCertificateInfo },
				-1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

}
