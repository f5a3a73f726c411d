package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Qualified signature application of the health professional card.
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Same value as ALGO_REF_PKCS1 in AdvSignApp and AuthenticateApp.
	 */
	final protected static int ALGO_ID_PKCS1 = 0x02;

	protected QSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector selector, ICardHolderCertificateInfo[] certificateInfos,
			int qSigRestriction) throws CardApplicationException {
		// The restriction comes from QSignAppFactory, unlike the other sign applications, which
		// use -1.
		super(cardProduct, cardConnection, selector, certificateInfos,
				qSigRestriction);
	}

	/**
	 * The keyReference is taken from the private key info of the active
	 * holder certificate, the algorithm is always PKCS#1.
	 */
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), ALGO_ID_PKCS1);
		// Only this application passes 256 to the signature command. The others use the overload
		// without it.
		return cmdPsoComputeDigitalSignature(data, 256).getData();
	}
}
