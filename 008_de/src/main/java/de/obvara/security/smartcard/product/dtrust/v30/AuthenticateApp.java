/*
 * Authentication application for D-TRUST V3.0 cards that answers an authentication request by
 * signing on the card. It first sends an MSE SET with the private key of the current cardholder
 * certificate and a fixed algorithm reference, then a PSO COMPUTE DIGITAL SIGNATURE over the
 * digest. The response data is the result. Both constructors only pass their arguments to the base
 * class.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * This application realizes the authentication function of D-TRUST cards
 * V3.0
 * 
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	/**
	 * Fixed algorithm reference used in every MSE SET of this app; one static array is shared by
	 * all instances.
	 */
	private static byte[] ALGO_REF_PKCS1 = new byte[] { 0x13, 0x23 };

	public AuthenticateApp(final ICardProduct cardProduct,
			final ICardConnection scc, final CardFileSelector cfs,
			final ICardHolderCertificateInfo cci, final int restriction)
			throws CardApplicationException {
		super(cardProduct, scc, cfs, cci, restriction);
	}

	public AuthenticateApp(final ICardProduct cardProduct,
			final ICardConnection scc, final CardFileSelector cfs,
			final ICardHolderCertificateInfo[] cciSet, final int restriction)
			throws CardApplicationException {
		super(cardProduct, scc, cfs, cciSet, restriction);
	}

	@Override
	protected byte[] basicSign(final byte[] digest)
			throws CardApplicationException {
		// This must come before the PSO command, because the card computes with the key and
		// algorithm this MSE sets.
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), AuthenticateApp.ALGO_REF_PKCS1);
		final ResponseAPDU response = cmdPsoComputeDigitalSignature(digest);
		return response.getData();
	}

}
