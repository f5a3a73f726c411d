/*
 * Performs client authentication by computing a private-key operation on prepared data. The key
 * description on the card decides the route: a signature command for signing keys, or host-side
 * PKCS#1 type 1 padding plus a decipher command for keys that only decipher. Certificates are
 * additionally filtered by the environment's display rule.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.tcos.KeydObject;
import de.obvara.security.smartcard.os.tcos.Tcos3Tools;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;

import java.io.IOException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	public AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection,
			CardFileSelector defaultAuthenticationPath,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int authenticationRepeat) {
		super(cardProduct, cardConnection, defaultAuthenticationPath,
				cardHolderCertificateInfo, authenticationRepeat);
	}

	public AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection,
			CardFileSelector defaultAuthenticationPath,
			ICardHolderCertificateInfo[] cardHolderCertificateInfo,
			int authenticationRepeat) {
		super(cardProduct, cardConnection, defaultAuthenticationPath,
				cardHolderCertificateInfo, authenticationRepeat);
	}

	/**
	 * Base acceptance comes first; only then is the environment asked whether the certificate is
	 * shown.
	 */
	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate cert) {
		if (super.acceptCardHolderCertificate(cert)) {
			return RenvetroEnvironment.get().isShowCertificate(cert);
		}
		return false;
	}

	/**
	 * Empty on purpose, so no security-state reset is sent to this card.
	 */
	@Override
	protected void resetSecurityStateCard() throws CardApplicationException {
		// intentionally empty
	}

	/**
	 * Reads the key description for the chosen certificate's private key; when it is absent, the
	 * signing route is used.
	 */
	@Override
	protected byte[] basicSign(byte[] preSignatureData)
			throws CardApplicationException {
		// look up the key description
		KeydObject keydObject = Tcos3Tools.getKeydObject(getCardConnection(),
				getCardProduct(), getCardHolderCertificate()
						.getPrivateKeyInfo());
		// Only a present description that forbids digital signature leads to the decipher route.
		if (keydObject != null && !keydObject.supportsDigitalSignature()) {
			if (keydObject.supportsEncryption()) {
				// Padding fills the modulus length taken from the certificate's key size, so the
				// decipher command yields a valid type 1 block result.
				PKCS1Type1Encoding decode = new PKCS1Type1Encoding();
				decode.setIntendedLengthBits(getCardHolderCertificate()
						.getKeyBitSize());
				try {
					byte[] dataOut = decode.encode(preSignatureData);
					// Algorithm reference 10 is set together with the key reference, and must
					// precede the decipher command.
					cmdMseSetKeyRefAndAlgoRefCT(getCardHolderCertificate()
							.getPrivateKeyInfo().getReference(),
							10);
					return cmdPsoDecipher(dataOut).getData();
				} catch (IOException e) {
					throw new CardApplicationException(e);
				}
			} else {
				// A key permitting neither operation is refused with an exception rather than
				// tried.
				throw new CardApplicationException(
						"authentication not supported for this key");
			}
		} else {
			// Response length in bytes from the key size, for example 1024 bits gives 128.
			int keyLength = getCardHolderCertificate().getKeyBitSize() / 8;
			cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
					.getReference());
			cmdMseSetAlgoRefDS(2);
			return cmdPsoComputeDigitalSignature(preSignatureData, keyLength)
					.getData();
		}
	}
}
