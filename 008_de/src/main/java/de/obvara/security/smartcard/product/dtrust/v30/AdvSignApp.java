/*
 * Advanced-signature application whose signing step sends two card commands in order. An MSE SET
 * first selects the private key of the current cardholder certificate together with a fixed
 * algorithm reference. A PSO COMPUTE DIGITAL SIGNATURE over the supplied digest follows, and its
 * response data is returned as the signature. Both constructors only pass their arguments to the
 * base class, for one certificate or several.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * This application realizes the advanced signature function of D-TRUST cards
 * V3.0
 * 
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	/**
	 * Algorithm reference sent with every MSE SET before signing; one static array is shared by
	 * all instances.
	 */
	private static byte[] ALGO_REF_PKCS1 = new byte[] { 0x13, 0x23 };

	public AdvSignApp(final ICardProduct cardProduct,
			final ICardConnection scc, final CardFileSelector cfs,
			final ICardHolderCertificateInfo cci, final int restriction)
			throws CardApplicationException {
		super(cardProduct, scc, cfs, cci, restriction);
	}

	public AdvSignApp(final ICardProduct cardProduct,
			final ICardConnection scc, final CardFileSelector cfs,
			final ICardHolderCertificateInfo[] cciSet, final int restriction)
			throws CardApplicationException {
		super(cardProduct, scc, cfs, cciSet, restriction);
	}

	@Override
	protected byte[] basicSign(final byte[] digest)
			throws CardApplicationException {
		// The key and algorithm must be set before the PSO command, because the signature is
		// computed in the environment this MSE establishes.
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), AdvSignApp.ALGO_REF_PKCS1);
		final ResponseAPDU response = cmdPsoComputeDigitalSignature(digest);
		// The response data is returned as is; no decoding or padding step follows.
		return response.getData();
	}
}
