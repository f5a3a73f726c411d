/*
 * Qualified-signature application for D-TRUST V3.0 cards. Signing sends an MSE SET with the
 * private key of the current cardholder certificate and a fixed algorithm reference, then a PSO
 * COMPUTE DIGITAL SIGNATURE over the digest. The raw response data is returned as the signature.
 * Both constructors only pass their arguments to the base class.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * This application realizes the qualified signature function of D-TRUST cards
 * V3.0
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Algorithm reference sent with each MSE SET before signing; one static array is shared by all
	 * instances.
	 */
	private static byte[] ALGO_REF_PKCS1 = new byte[] { 0x13, 0x23 };

	public QSignApp(final ICardProduct cardProduct, final ICardConnection scc,
			final CardFileSelector cfs, final ICardHolderCertificateInfo cci,
			final int restriction) throws CardApplicationException {
		super(cardProduct, scc, cfs, cci, restriction);
	}

	public QSignApp(final ICardProduct cardProduct, final ICardConnection scc,
			final CardFileSelector cfs,
			final ICardHolderCertificateInfo[] cciSet, final int restriction)
			throws CardApplicationException {
		super(cardProduct, scc, cfs, cciSet, restriction);
	}

	@Override
	protected byte[] basicSign(final byte[] digest)
			throws CardApplicationException {
		// The MSE must precede the PSO command, because the signature uses the key and algorithm
		// it sets.
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), QSignApp.ALGO_REF_PKCS1);
		final ResponseAPDU response = cmdPsoComputeDigitalSignature(digest);
		return response.getData();
	}
}
