/*
 * Computes qualified signatures on the card. basicSign sets the private key reference from the
 * holder certificate together with the algorithm bytes, then sends the digest in PSO COMPUTE
 * DIGITAL SIGNATURE and returns the response data. The factory supplies the password reference
 * number.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The specific implementation of the signature AppLink.
 */
public class QSignApp extends AbstractSignApp implements
		IQSignApplication {

	/**
	 * These algorithm bytes are sent with the key reference in the signing MSE command.
	 */
	private static final byte[] ALGO_PKCS1 = new byte[] { 0x13, 0x23 };

	protected QSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directorySelector,
			ICardHolderCertificateInfo certificateInfo, int passwordRefNumber) throws CardApplicationException {
		super(product, connection, directorySelector, certificateInfo,
				passwordRefNumber);
	}

	@Override
	protected byte[] basicSign(byte[] digest) throws CardApplicationException {
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(),
				getSignatureAlgo());
		return cmdPsoComputeDigitalSignature(digest).getData();
	}

	/**
	 * basicSign reads this on every call, so a subclass can override it to sign with other
	 * algorithm bytes.
	 */
	protected byte[] getSignatureAlgo() {
		return ALGO_PKCS1;
	}

}
