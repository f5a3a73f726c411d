package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The advanced signature application implementation of the S-TRUST card.
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	/**
	 * Construct an AdvSignApp from an app factory.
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
	public AdvSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo certificateInfo, int qSigRestriction) {
		// Passes the restriction through unchanged; the factory in this package always supplies -1
		// here.
		super(product, connection, directory, certificateInfo, qSigRestriction);
	}

	/**
	 * Construct an {@link AdvSignApp} from an app factory.
	 * 
	 * @param product
	 *            The owning {@link ICardProduct}.
	 * @param connection
	 *            The {@link ICardConnection} to work on.
	 * @param directory
	 *            The {@link CardFileSelector} to the root directory of the
	 *            card.
	 * @param certificateInfos
	 *            The {@link ICardHolderCertificateInfo} array for this
	 *            application.
	 * @param qSigRestriction
	 *            The identified restrictions of the application.
	 */
	public AdvSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo[] certificateInfos, int qSigRestriction) {
		super(product, connection, directory, certificateInfos, qSigRestriction);
	}

	/**
	 * Signs by INTERNAL AUTHENTICATE instead of PSO COMPUTE DIGITAL SIGNATURE. The key reference
	 * must be set before the command, or the card signs with whatever key was selected last.
	 */
	@Override
	protected byte[] basicSign(byte[] tlv) throws CardApplicationException {
		// The expected response length follows from the key size, e.g. a 2048-bit key gives 256
		// bytes.
		int signatureLength = getCardHolderCertificate().getKeyBitSize() / 8;
		cmdMseSetKeyRefAT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdInternalAuthenticate(tlv, signatureLength).getData();
	}

}
