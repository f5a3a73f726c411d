/*
 * Signs a hash with the card holder's key through MSE SET for AT followed by INTERNAL
 * AUTHENTICATE. It hands AbstractSignApp a fixed restriction of -1, and AdvSignAppFactory creates
 * it.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of {@link IAdvSignApplication} for German health cards.
 * <p>
 * This application signs using the ADV certificate via internal authenticate.
 * 
 * 
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	/**
	 * The restriction is always -1 here, because the constructor takes no restriction parameter
	 * that a caller could set.
	 */
	protected AdvSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certInfos)
			throws CardApplicationException {
		super(product, cardConnection, directory, certInfos, -1);
	}

	@Override
	protected byte[] basicSign(byte[] hash) throws CardApplicationException {
		// The expected signature length in bytes is the key size divided by 8, so a 2048-bit key
		// gives 256; integer division drops any leftover bits.
		int signatureLength = getCardHolderCertificate().getKeyBitSize() / 8;
		byte[] algo;
		algo = new byte[] { (byte) 0x23, (byte) 0x13 };
		// Key reference and algorithm must be set before INTERNAL AUTHENTICATE, since that command
		// runs with the key chosen here; its response data is returned as the signature.
		cmdMseSetKeyRefAndAlgoAT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), algo);
		return cmdInternalAuthenticate(hash, signatureLength).getData();
	}

}
