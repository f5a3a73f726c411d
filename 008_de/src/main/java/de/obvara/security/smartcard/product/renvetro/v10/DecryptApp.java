/*
 * Provides a decryption application that deciphers data with the holder certificate's private key
 * on the card and removes PKCS#1 type 2 padding locally. A certificate is offered only if the base
 * class and RenvetroEnvironment both accept it. The authentication path is derived from the
 * certificate info's selector, with the base class path as a fallback. The security-state reset is
 * empty.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.encoding.PKCS1Type2Encoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;

import java.io.IOException;

public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector selector, ICardHolderCertificateInfo certificateInfo,
			int securityCondition) throws CardApplicationException {
		super(product, cardConnection, selector, certificateInfo, securityCondition);
	}

	public DecryptApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector selector, ICardHolderCertificateInfo[] authenticationInfos,
			int securityCondition) throws CardApplicationException {
		super(product, cardConnection, selector, authenticationInfos, securityCondition);
	}

	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		if (super.acceptCardHolderCertificate(certificate)) {
			// The environment is asked only after the base class accepts.
			return RenvetroEnvironment.get().isShowCertificate(certificate);
		}
		return false;
	}

	/*
	 * The card returns the raw deciphered block; the PKCS#1 type 2 padding is
	 * removed here.
	 */
	@Override
	protected byte[] basicDecrypt(byte[] data) throws CardApplicationException {
		// The key and algorithm reference must be set before the decipher command. These are the
		// same values the signature apps use for their decipher-based signing.
		cmdMseSetKeyRefAndAlgoRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), 10);
		byte[] bytes = cmdPsoDecipher(data).getData();
		PKCS1Type2Encoding paddingAlgorithm = new PKCS1Type2Encoding();
		try {
			// An IOException from removing the padding is rethrown as CardApplicationException.
			return paddingAlgorithm.decode(bytes);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	protected void basicResetSecurityStateCard() {
		// never any secure messaging
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		try {
			// Uses the parent directory of the certificate's selector. Any exception on the way,
			// e.g. a missing certificate, info or selector, falls back to the base class path.
			return getCardHolderCertificate().getInfo().getSelector().getParent();
		} catch (Exception e) {
			return super.getAuthenticationPath();
		}
	}
}
