/*
 * Authenticates the card holder by signing a digest on the card. basicSign sets the certificate's
 * private key reference with algorithm reference 0x02, then sends the digest in PSO COMPUTE
 * DIGITAL SIGNATURE and returns the response data. The password reference number comes from the
 * caller.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The specific implementation of the AUT AppLink.
 * 
 * 
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	/**
	 * This constant is declared separately from the one in AdvSignApp, although both hold 0x02.
	 */
	protected static final int ALGO_REF_PKCS1 = 0x02;

	protected AuthenticateApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directorySelector,
			ICardHolderCertificateInfo certificateInfo, int passwordRefNumber) {
		super(product, connection, directorySelector, certificateInfo,
				passwordRefNumber);
	}

	@Override
	protected byte[] basicSign(byte[] digest) throws CardApplicationException {
		// These are the same MSE and PSO calls that AdvSignApp makes, so the two produce
		// signatures the same way.
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(),
				ALGO_REF_PKCS1);
		return cmdPsoComputeDigitalSignature(digest).getData();
	}
}
