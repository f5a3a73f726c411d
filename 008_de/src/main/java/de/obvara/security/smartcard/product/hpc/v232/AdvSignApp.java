/*
 * Advanced-signature application that signs in two card commands: an MSE SET selecting a key and
 * algorithm, then a compute-digital-signature command whose response data is the result. It reuses
 * the AbstractSignApp machinery and hands -1 to it as the restriction value.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	/**
	 * Sent as the algorithm reference in every MSE SET that basicSign issues.
	 */
	final protected static int ALGO_REF_PKCS1 = 2;

	protected AdvSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector selector,
			ICardHolderCertificateInfo[] certificateInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, selector, certificateInfos, -1);
	}

	/**
	 * The keyReference is taken from the private key info of the active
	 * holder certificate, the algorithm is always PKCS#1.
	 */
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// The MSE SET is issued on every call, so the key of whichever holder certificate is
		// active at that moment is used for the signature that follows.
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), ALGO_REF_PKCS1);
		return cmdPsoComputeDigitalSignature(data).getData();
	}
}
