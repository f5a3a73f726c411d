/*
 * Implements authentication signing. Both constructors pass -1 as the maximum digest value length.
 * basicSign sets the security environment with the certificate's private-key reference and a fixed
 * algorithm identifier. It then runs the compute-digital-signature command on the given digest and
 * returns the response data. The key's directory is the path used for authentication.
 */
package de.obvara.security.smartcard.product.dtrust.g2;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of the {@link AbstractAuthenticateApp} for dTrust g2
 * cards.
 * 
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	/**
	 * Algorithm identifier for the security environment, identical to the bytes in AdvSignApp.
	 */
	private static final byte[] ALGO_ID_PKCS1 = new byte[] { 0x13, 0x23 };

	public AuthenticateApp(ICardProduct product, ICardConnection connection,
			CardFileSelector applicationSelector,
			ICardHolderCertificateInfo cardHolderCertificate) throws CardApplicationException {
		super(product, connection, applicationSelector, cardHolderCertificate,
				-1);
	}

	public AuthenticateApp(ICardProduct product, ICardConnection connection,
			CardFileSelector applicationSelector,
			ICardHolderCertificateInfo[] chcis) throws CardApplicationException {
		super(product, connection, applicationSelector, chcis, -1);
	}

	@Override
	protected byte[] basicSign(byte[] digest) throws CardApplicationException {
		// Must come before the signature command so that the command uses this certificate's key.
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), ALGO_ID_PKCS1);
		return cmdPsoComputeDigitalSignature(digest).getData();
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}
}
