/*
 * Authentication application that produces its response with a signing sequence. An MSE SET
 * selects the active holder certificate's private key with algorithm reference 2, and a
 * compute-digital-signature command follows; its response data is returned. The restriction value
 * is passed through to AbstractAuthenticateApp unchanged.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	final protected static int ALGO_REF_PKCS1 = 2;

	protected AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector selector,
			ICardHolderCertificateInfo[] certificateInfos, int qSigRestriction)
			throws CardApplicationException {
		super(cardProduct, cardConnection, selector, certificateInfos,
				qSigRestriction);
	}

	/**
	 * The keyReference is taken from the private key info of the active
	 * holder certificate, the algorithm is always PKCS#1.
	 */
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// The key is set again on every call, so a change of the active certificate takes effect
		// on the next operation.
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), ALGO_REF_PKCS1);
		return cmdPsoComputeDigitalSignature(data).getData();
	}
}
