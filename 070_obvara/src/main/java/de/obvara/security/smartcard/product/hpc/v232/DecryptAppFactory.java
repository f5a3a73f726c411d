/*
 * Builds the decryption application from the ESIGN directory selector and the encryption
 * certificate description that CommonAppFactory relocates under it.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// A failed ESIGN selection throws here, before the certificate lookup. -1 is passed in the
		// pukLength parameter.
		CardFileSelector efC_Cvc_CA = getESignDir(cardProduct, cardConnection);
		ICardHolderCertificateInfo cardHolderCertificateInfo = getAdaptedEncCert(
				cardProduct, cardConnection);
		return new DecryptApp(cardProduct, cardConnection, efC_Cvc_CA,
				cardHolderCertificateInfo, -1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}
}
