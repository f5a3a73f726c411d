package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The S-TRUST standard authentication implementation.
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	/**
	 * Construct an AuthenticateApp from an app factory.
	 * 
	 * @param product
	 *            The owning {@link ICardProduct}.
	 * @param connection
	 *            The {@link ICardConnection} to work on.
	 * @param directory
	 *            The {@link CardFileSelector} to the root directory of the
	 *            card.
	 * @param certificateInfo
	 *            The {@link ICardHolderCertificateInfo} for this application.
	 * @param qSigRestriction
	 *            The identified restrictions of the application.
	 */
	public AuthenticateApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo certificateInfo, int qSigRestriction) {
		// The restriction is stored by the superclass; the factory in this package always passes
		// -1.
		super(product, connection, directory, certificateInfo, qSigRestriction);
	}

	/**
	 * Construct an AuthenticateApp from an app factory.
	 * 
	 * @param product
	 *            The owning card product.
	 * @param connection
	 *            The card connection to work on.
	 * @param directory
	 *            The selector for the root directory of the card.
	 * @param certificateInfos
	 *            The certificate infos for this application.
	 * @param qSigRestriction
	 *            The identified restrictions of the application.
	 */
	public AuthenticateApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo[] certificateInfos, int qSigRestriction) {
		super(product, connection, directory, certificateInfos, qSigRestriction);
	}

	/**
	 * Uses the same INTERNAL AUTHENTICATE sequence as the advanced signature app. The key
	 * reference is set first so the command uses the cardholder key.
	 */
	@Override
	protected byte[] basicSign(byte[] tlv) throws CardApplicationException {
		// Response length in bytes from the key size, e.g. 2048 bits gives 256.
		int signatureLength = getCardHolderCertificate().getKeyBitSize() / 8;
		cmdMseSetKeyRefAT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdInternalAuthenticate(tlv, signatureLength).getData();
	}

}
