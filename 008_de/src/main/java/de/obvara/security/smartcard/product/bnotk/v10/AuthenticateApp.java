/*
 * Produces authentication signatures with the card's authentication key. basicSign, the
 * AbstractAuthenticateApp hook, selects the private key of the current card-holder certificate
 * with a fixed algorithm reference. It then has the card compute a signature over the hash and
 * returns the response data.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	/**
	 * Holds the same two bytes as AdvSignApp's constant, sent as the algorithm reference in the
	 * MSE command.
	 */
	private static byte[] ALGO_REF_PKCS1 = new byte[] { 0x13, 0x23 };

	public AuthenticateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo certificateInfo, int qualifier)
					throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo, qualifier);
	}

	public AuthenticateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certificateInfos,
			int qualifier) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos, qualifier);
	}

	@Override
	protected byte[] basicSign(byte[] hash) throws CardApplicationException {
		// The security environment must be set first, because the following PSO command signs with
		// the key and algorithm chosen here.
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo().getReference(),
				ALGO_REF_PKCS1);
		return cmdPsoComputeDigitalSignature(hash).getData();
	}
}
