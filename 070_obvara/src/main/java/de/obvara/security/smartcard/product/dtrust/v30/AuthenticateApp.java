/*
 * Produces authentication signatures with the card's private key. basicSign uses MSE SET to select
 * the cardholder certificate's private-key reference with a fixed algorithm reference. It then
 * runs PSO COMPUTE DIGITAL SIGNATURE on the input and returns the card's response data.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	/**
	 * Algorithm reference sent with the key reference on every authentication signature.
	 */
	private static byte[] ALGO_REF_PKCS1 = { 0x13, 0x23 };

	public AuthenticateApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int qsigRestriction) {
		super(cardProduct, connection, directory, cardHolderCertificateInfo,
				qsigRestriction);
	}

	public AuthenticateApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int qsigRestriction) {
		super(cardProduct, connection, directory, cardHolderCertificateInfos,
				qsigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] source) throws CardApplicationException {
		// The security environment is set on each call, so the PSO command always uses this
		// certificate's key.
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), ALGO_REF_PKCS1);
		return cmdPsoComputeDigitalSignature(source).getData();
	}
}
