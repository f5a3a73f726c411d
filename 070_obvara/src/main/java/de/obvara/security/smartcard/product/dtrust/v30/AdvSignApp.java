/*
 * Signs data for an advanced signature with the card's private key. basicSign uses MSE SET to
 * select the cardholder certificate's private-key reference together with a fixed algorithm
 * reference. It then sends the input to PSO COMPUTE DIGITAL SIGNATURE and returns the response
 * data as the signature.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	/**
	 * Algorithm reference passed to MSE SET on every signature this app makes.
	 */
	private static byte[] ALGO_REF_PKCS1 = { 0x13, 0x23 };

	public AdvSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int qsigRestriction) {
		super(cardProduct, connection, directory, cardHolderCertificateInfo,
				qsigRestriction);
	}

	public AdvSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int qsigRestriction) {
		super(cardProduct, connection, directory, cardHolderCertificateInfos,
				qsigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] source) throws CardApplicationException {
		// The key and algorithm must be set before the PSO command, because the card signs with
		// whatever the current security environment selects.
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), ALGO_REF_PKCS1);
		return cmdPsoComputeDigitalSignature(source).getData();
	}
}
