/*
 * Decrypts data with the card holder's private key: the card performs the raw decipher operation
 * and the host strips the PKCS#1 type 2 padding. The PIN authentication path follows the
 * certificate's location, and certificates are filtered by the environment's display rule.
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

	public DecryptApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector defaultAuthenticationPath,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int authenticationRepeat) {
		super(cardProduct, cardConnection, defaultAuthenticationPath,
				cardHolderCertificateInfo, authenticationRepeat);
	}

	public DecryptApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector defaultAuthenticationPath,
			ICardHolderCertificateInfo[] cardHolderCertificateInfo,
			int authenticationRepeat) {
		super(cardProduct, cardConnection, defaultAuthenticationPath,
				cardHolderCertificateInfo, authenticationRepeat);
	}

	/**
	 * Adds the environment's display check on top of the base acceptance.
	 */
	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate cert) {
		if (super.acceptCardHolderCertificate(cert)) {
			return RenvetroEnvironment.get().isShowCertificate(cert);
		}
		return false;
	}

	@Override
	protected byte[] basicDecrypt(byte[] bytes) throws CardApplicationException {
		// Selects the certificate's key with algorithm reference 10 before the decipher command.
		cmdMseSetKeyRefAndAlgoRefCT(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(),
				10);
		byte[] dataOut = cmdPsoDecipher(bytes).getData();
		PKCS1Type2Encoding encode = new PKCS1Type2Encoding();
		try {
			// Removing the type 2 padding yields the plaintext; a malformed block raises
			// IOException, which is wrapped.
			byte[] encoded = encode.decode(dataOut);
			return encoded;
		} catch (IOException e) {
			throw new CardApplicationException(e);
		}
	}

	/**
	 * Uses the directory containing the certificate; any exception, such as no certificate being
	 * selected, falls back to the base path.
	 */
	@Override
	protected CardFileSelector getAuthenticationPath() {
		try {
			return getCardHolderCertificate().getSelector().getParent();
		} catch (Exception e) {
			return super.getAuthenticationPath();
		}
	}

	/**
	 * Empty on purpose, so no security-state reset reaches the card.
	 */
	@Override
	protected void resetSecurityStateCard() throws CardApplicationException {
		// intentionally empty
	}

}
