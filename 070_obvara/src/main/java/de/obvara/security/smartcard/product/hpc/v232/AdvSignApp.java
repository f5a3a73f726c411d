/*
 * Computes advanced signatures on the card. basicSign sets the holder certificate's private key
 * reference together with a numeric algorithm reference, then sends the digest in PSO COMPUTE
 * DIGITAL SIGNATURE and returns the response data. The password reference number is always -1.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The specific implementation of the signature AppLink.
 * 
 * 
 */
public class AdvSignApp extends AbstractSignApp implements
		IAdvSignApplication {

	/**
	 * This numeric algorithm reference is passed to the MSE command, where the v050 signing code
	 * passes algorithm bytes instead.
	 */
	protected static final int ALGO_REF_PKCS1 = 0x02;

	protected AdvSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directorySelector,
			ICardHolderCertificateInfo certificateInfo) {
		// Unlike the QES variant, this constructor declares no checked exception.
		super(product, connection, directorySelector, certificateInfo, -1);
	}

	@Override
	protected byte[] basicSign(byte[] digest) throws CardApplicationException {
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(),
				ALGO_REF_PKCS1);
		return cmdPsoComputeDigitalSignature(digest).getData();
	}

}
