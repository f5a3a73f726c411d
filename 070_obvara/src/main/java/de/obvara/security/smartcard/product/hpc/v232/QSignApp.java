/*
 * Qualified signature application: it signs a digest on the card with the private key of the
 * holder certificate it was given.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * PKCS#1 v1.5 algorithm identifier
	 */
	static protected final int ALGO_ID_PKCS1 = 2;

	/**
	 * @param cardProduct
	 * @param cardConnection
	 * @param efC_Cvc_CA
	 * @param holderCertificate
	 * @param pukLength
	 */
	protected QSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector efC_Cvc_CA,
			ICardHolderCertificateInfo holderCertificate, int pukLength) {
		super(cardProduct, cardConnection, efC_Cvc_CA, holderCertificate,
				pukLength);
	}

	/**
	 * MSE SET names the key reference and algorithm reference 2 before PSO COMPUTE DIGITAL
	 * SIGNATURE, which signs with the key the security environment names. With the description
	 * from getAdaptedQesCert, the key reference is 132. The digest is sent as given, with 256 as
	 * the second argument.
	 */
	@Override
	protected byte[] basicSign(byte[] digestBytes)
			throws CardApplicationException {
		int keyReference = getCardHolderCertificate().getPrivateKeyInfo()
				.getReference();
		cmdMseSetKeyRefAndAlgoRefDS(keyReference, ALGO_ID_PKCS1);

		return cmdPsoComputeDigitalSignature(digestBytes,
				256).getData();
	}
}
