/*
 * Produces signatures through the machinery of AbstractSignApp and supplies only the card-specific
 * steps. To sign, it first sets the security environment with the certificate's private-key
 * reference and a fixed algorithm identifier. It then issues a compute-digital-signature command
 * on the digest and returns the response data. The private key's directory serves as the
 * authentication path.
 */
package de.obvara.security.smartcard.product.dtrust.g2;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of the {@link IAdvSignApplication} interface for dTrust g2
 * cards.
 * 
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	/**
	 * Algorithm identifier sent with the security environment command; AuthenticateApp uses the
	 * same bytes.
	 */
	private static final byte[] ALGO_ID_PKCS1 = new byte[] { 0x13, 0x23 };

	public AdvSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector applicationSelector,
			ICardHolderCertificateInfo cardHolderCertificate,
			int maxDigestValueLength) throws CardApplicationException {
		super(product, connection, applicationSelector, cardHolderCertificate,
				maxDigestValueLength);
	}

	public AdvSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector applicationSelector,
			ICardHolderCertificateInfo[] chcis, int maxDigestValueLength) throws CardApplicationException {
		super(product, connection, applicationSelector, chcis,
				maxDigestValueLength);
	}

	@Override
	protected byte[] basicSign(byte[] digest) throws CardApplicationException {
		// The environment is set before the signature command so that the command runs with this
		// certificate's key and algorithm.
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), ALGO_ID_PKCS1);
		return cmdPsoComputeDigitalSignature(digest).getData();
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}
}
