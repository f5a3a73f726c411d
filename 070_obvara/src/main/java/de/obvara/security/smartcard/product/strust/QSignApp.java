package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.MessageBundle;

/**
 * The qualified signature application implementation of the S-TRUST card.
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	static private final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Construct an QSignApp from an app factory.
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
	public QSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo certificateInfo, int qSigRestriction) {
		super(product, connection, directory, certificateInfo, qSigRestriction);
	}

	/**
	 * Construct an {@link QSignApp} from an app factory.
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
	public QSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo[] certificateInfos, int qSigRestriction) {
		super(product, connection, directory, certificateInfos, qSigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] tlv) throws CardApplicationException {
		// Order on the card: hash algorithm, hash upload, key reference, signature algorithm, then
		// signing. The hash is already on the card when the final command runs, so it is sent with
		// no data.
		IDigest iDigest = parseDigest(tlv);
		int algoRef = getDigestAlgoRef(iDigest.getAlgorithmName());
		// catch error if SHA256 is not supported
		try {
			// Reference 64 is SHA256; the card rejects it with status 6A80 when it lacks support.
			cmdMseSetAlgoRefHT(algoRef);
		} catch (CardApplicationException e) {
			// Only this exact case becomes the localized SHA-256 error.
			if (algoRef == 64 && e.getSw1() == 0x6a && e.getSw2() == 0x80) {
				String message = Msg.getString("QSignApp.errorSHA256NotSupported"); //$NON-NLS-1$ 
				throw new CardApplicationException(message);
			}
			throw e;
		}
		cmdPsoHashUpload(iDigest.getBytes());
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		cmdMseSetAlgoRefDS(getSignatureAlgoRef(iDigest.getAlgorithmName()));
		return cmdPsoComputeDigitalSignature(null).getData();
	}

	/**
	 * Names are compared exactly and case-sensitively, so e.g. "SHA-256" gives -1. Each value
	 * pairs with the one from getSignatureAlgoRef for the same name.
	 */
	public int getDigestAlgoRef(String digestAlgorithmName) {
		if ("SHA1".equals(digestAlgorithmName)) {
			return 16;
		} else if ("RIPEMD160".equals(digestAlgorithmName)) {
			return 32;
		} else if ("SHA256".equals(digestAlgorithmName)) {
			return 64;
		}
		return -1;
	}

	/**
	 * Must be kept in step with getDigestAlgoRef: SHA1 18/16, SHA256 66/64, RIPEMD160 34/32.
	 * Unknown names give -1.
	 */
	public int getSignatureAlgoRef(String digestAlgorithmName) {
		if ("SHA1".equals(digestAlgorithmName)) {
			return 18;
		} else if ("SHA256".equals(digestAlgorithmName)) {
			return 66;
		} else if ("RIPEMD160".equals(digestAlgorithmName)) {
			return 34;
		}
		return -1;
	}

}
