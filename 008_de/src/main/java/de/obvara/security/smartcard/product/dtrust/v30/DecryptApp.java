package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.encoding.PKCS1Type2Encoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

/**
 * This application realizes the decryption function of D-TRUST cards V3.0
 * 
 */
public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(final ICardProduct cardProduct,
			final ICardConnection scc, final CardFileSelector cfs,
			final ICardHolderCertificateInfo cci, final int restriction)
			throws CardApplicationException {
		super(cardProduct, scc, cfs, cci, restriction);
	}

	public DecryptApp(final ICardProduct cardProduct,
			final ICardConnection scc, final CardFileSelector cfs,
			final ICardHolderCertificateInfo[] cciSet, final int restriction)
			throws CardApplicationException {
		super(cardProduct, scc, cfs, cciSet, restriction);
	}

	/**
	 * The following operations are performed by the method:
	 * <ul>
	 * <li>the private key that is connected to the card holder certificate is
	 * selected</li>
	 * <li>the crypto operation is performed with the card</li>
	 * <li>the result is decoded assuming PKCS1Type2Encoding</li>
	 * </ul>
	 * 
	 * @see PKCS1Type2Encoding
	 * @see de.obvara.security.smartcard.app.common.AbstractDecryptApp#basicDecrypt(byte[])
	 */
	@Override
	protected byte[] basicDecrypt(final byte[] cipherText)
			throws CardApplicationException {
		// The key reference must be set before the decipher command that uses it.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		final ResponseAPDU response = cmdPsoDecipher(cipherText);
		// The card returns the padded block; the PKCS#1 type 2 padding is removed here, not on the
		// card.
		final byte[] data = response.getData();
		final PKCS1Type2Encoding ptwo = new PKCS1Type2Encoding();
		try {
			return ptwo.decode(data);
		} catch (final IOException e) {
			// A decoding failure is rethrown as CardApplicationException, so callers see one
			// exception type.
			throw CardApplicationException.create(e);
		}
	}

}
