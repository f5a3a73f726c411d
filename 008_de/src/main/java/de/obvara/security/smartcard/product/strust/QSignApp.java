/*
 * Qualified-signature application for this card product. Signing parses the given data into a
 * digest, selects the matching hash algorithm on the card, uploads the hash, selects the
 * cardholder key and signature algorithm, and then asks the card to compute the signature. Two
 * lookup methods map the algorithm names SHA1, RIPEMD160 and SHA256 to the card's hash and
 * signature references.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.MessageBundle;

import java.util.Collection;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Message bundle for this package, used for the error text when SHA-256 is not accepted.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	public QSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo dci,
			int qsigRestriction) throws CardApplicationException {
		super(product, connection, directory, dci, qsigRestriction);
	}

	public QSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo[] dciArray,
			int qsigRestriction) throws CardApplicationException {
		super(product, connection, directory, dciArray, qsigRestriction);
	}

	@Override
	protected byte[] basicSign(byte pbtData[])
			throws CardApplicationException {
		// select the hash algorithm, upload the digest and let the card sign it
		IDigest digest = parseDigest(pbtData);
		// An algorithm name outside the three known ones yields -1, which is still sent in the
		// command below.
		int digestAlgoRef = getDigestAlgoRef(digest.getAlgorithmName());
		try {
			cmdMseSetAlgoRefHT(digestAlgoRef);
		} catch (CardStatusCodeException ex) {
			// When the card answers the SHA-256 reference 64 with status 6A80, a readable message
			// stating that SHA-256 is not supported replaces the raw status error.
			if (digestAlgoRef == 64
					&& ex.getSw1() == 0x6a && ex.getSw2() == 0x80) {
				String message = Msg.getString("QSignApp.errorSHA256NotSupported"); //$NON-NLS-1$
				throw new CardApplicationException(message);
			}
			// All other status errors, including 6A80 for SHA-1 or RIPEMD-160, are rethrown
			// unchanged.
			throw ex;
		}
		// The order matters: the hash algorithm is set before the hash upload, and key and
		// signature algorithm are set before the signature command.
		cmdPsoHashUpload(digest.getBytes());
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		cmdMseSetAlgoRefDS(getSignatureAlgoRef(digest.getAlgorithmName()));
		// No data is sent with the compute command, as the card signs the hash already uploaded.
		return cmdPsoComputeDigitalSignature(null).getData();
	}

	/**
	 * Hash references: SHA1 gives 16, RIPEMD160 gives 32, SHA256 gives 64; names must match
	 * exactly, case included.
	 */
	public int getDigestAlgoRef(String algorithm) {
		if ("SHA1".equals(algorithm)) { //$NON-NLS-1$
			return 16;
		} else if ("RIPEMD160".equals(algorithm)) { //$NON-NLS-1$
			return 32;
		} else if ("SHA256".equals(algorithm)) { //$NON-NLS-1$
			return 64;
		} else {
			return -1;
		}
	}

	/**
	 * Signature references for the same names: SHA1 gives 18, RIPEMD160 gives 34, SHA256 gives 66,
	 * anything else -1.
	 */
	public int getSignatureAlgoRef(String algorithm) {
		if ("SHA1".equals(algorithm)) { //$NON-NLS-1$
			return 18;
		} else if ("SHA256".equals(algorithm)) { //$NON-NLS-1$
			return 66;
		} else if ("RIPEMD160".equals(algorithm)) { //$NON-NLS-1$
			return 34;
		} else {
			return -1;
		}
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		// These are the same three algorithms that both reference lookups above recognise.
		return DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160;
	}
}
