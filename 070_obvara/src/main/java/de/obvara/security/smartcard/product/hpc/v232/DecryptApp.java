/*
 * Decryption application for the encryption key: it selects the holder certificate's private key
 * on the card and decrypts the given bytes there.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptApp extends AbstractDecryptApp {

	/**
	 * @param cardProduct
	 * @param cardConnection
	 * @param efC_Cvc_CA
	 * @param holderCertificate
	 * @param pukLength
	 */
	protected DecryptApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector efC_Cvc_CA,
			ICardHolderCertificateInfo holderCertificate, int pukLength) {
		super(cardProduct, cardConnection, efC_Cvc_CA, holderCertificate,
				pukLength);
	}

	/**
	 * MSE SET must come before PSO DECIPHER, because it names the key the card uses. The whole
	 * buffer from offset 0 is sent, and only the response data is returned. The key comes from the
	 * EF_C.CH.Enc description passed in by the factory.
	 */
	@Override
	protected byte[] basicDecrypt(byte[] pbRawDxData)
			throws CardApplicationException {
		int keyReference = getCardHolderCertificate().getPrivateKeyInfo()
				.getReference();
		cmdMseSetKeyRefCT(keyReference);

		return cmdPsoDecipher(pbRawDxData, 0,
				pbRawDxData.length).getData();
	}
}
