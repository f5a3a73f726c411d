package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.encoding.PKCS1Type2Encoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

/**
 * Implementation of the {@link IDecryptApplication} for the RenveTro NetKey3.x
 * product.
 * 
 */
public class DecryptApp extends AbstractDecryptApp {

	/**
	 * @param product
	 * @param cardConnection
	 * @param applicationDirectory
	 * @param cardHolderCertificateInfo
	 */
	public DecryptApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector applicationDirectory,
			ICardHolderCertificateInfo cardHolderCertificateInfo) throws CardApplicationException {
		super(product, cardConnection, applicationDirectory,
				cardHolderCertificateInfo, -1);
	}

	/**
	 * @param product
	 * @param cardConnection
	 * @param applicationDirectory
	 * @param cardHolderCertificateInfos
	 */
	public DecryptApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector applicationDirectory,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos) throws CardApplicationException {
		super(product, cardConnection, applicationDirectory,
				cardHolderCertificateInfos, -1);
	}

	/**
	 * A certificate is accepted only if the base class accepts it and RenvetroTools does not report
	 * it as a placeholder.
	 */
	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate cert) {
		if (super.acceptCardHolderCertificate(cert)) {
			return (!RenvetroTools.isPlaceholderCertificate(cert));
		}
		return (false);
	}

	@Override
	protected byte[] basicDecrypt(byte[] input) throws CardApplicationException {
		//
		// set the key reference
		cmdMseSetKeyRefAndAlgoRefCT(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 0x0a);
		// The MSE command above must set the key and algorithm first. The card's output still
		// carries its padding.
		ResponseAPDU r = cmdPsoDecipher(input);
		byte[] sig = r.getData();
		//
		// pkcs1 decode data received from the card
		PKCS1Type2Encoding encoding = new PKCS1Type2Encoding();
		byte[] decoded;
		try {
			// PKCS#1 type 2 padding is stripped here. Malformed padding is reported as
			// CardApplicationException.
			decoded = encoding.decode(sig);
		} catch (IOException e) {
			throw new CardApplicationException(e);
		}
		return decoded;
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		try {
			// Authentication targets the directory containing the certificate. Any exception, such
			// as no certificate or no parent, falls back to the base class path.
			return getCardHolderCertificate().getInfo().getSelector().getParent();
		} catch (Exception e) {
			return super.getAuthenticationPath();
		}
	}

}
