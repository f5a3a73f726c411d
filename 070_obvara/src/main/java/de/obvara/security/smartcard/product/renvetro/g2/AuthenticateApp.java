package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

/**
 * Implementation of the {@link IAuthenticateApplication} for the RenveTro
 * NetKey3.x product.
 * 
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	/**
	 * @param product
	 * @param cardConnection
	 * @param applicationDirectory
	 * @param cardHolderCertificateInfo
	 */
	public AuthenticateApp(ICardProduct product,
			ICardConnection cardConnection, CardFileSelector applicationDirectory,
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
	public AuthenticateApp(ICardProduct product,
			ICardConnection cardConnection, CardFileSelector applicationDirectory,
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
	protected byte[] basicSign(byte[] input) throws CardApplicationException {
		//
		// pkcs1 encode data to be sent to the card
		PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
		byte[] encoded;
		// The padded block length follows the certificate's key size. For example, a 2048 bit key
		// gives a 256 byte block.
		encoding.setIntendedLengthBits(getCardHolderCertificate()
				.getKeyBitSize());
		try {
			// Encoding failures are wrapped in CardApplicationException, the only checked
			// exception basicSign declares.
			encoded = encoding.encode(input);
		} catch (IOException e) {
			throw new CardApplicationException(e);
		}
		//
		// set the key reference
		cmdMseSetKeyRefAndAlgoRefCT(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 0x0a);
		// The private key operation runs through PSO DECIPHER on the already padded block. Its
		// response data is returned unchanged as the signature.
		ResponseAPDU r = cmdPsoDecipher(encoded);
		byte[] sig = r.getData();
		return sig;
	}

}
