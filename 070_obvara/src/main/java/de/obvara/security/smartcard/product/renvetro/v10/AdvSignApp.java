/*
 * Produces advanced signatures with the card's private key and adapts to what the key description
 * on the card allows. The key's description object is read first. Keys usable for signing get a
 * compute-digital-signature command. Keys that only decipher get the data padded to key length on
 * the host and sent through a decipher operation. Certificates must also pass the environment's
 * display filter.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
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

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {
	public AdvSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector defaultAuthenticationPath,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int authenticationRepeat) {
		super(cardProduct, cardConnection, defaultAuthenticationPath,
				cardHolderCertificateInfo, authenticationRepeat);
	}

	public AdvSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector defaultAuthenticationPath,
			ICardHolderCertificateInfo[] cardHolderCertificateInfo,
			int authenticationRepeat) {
		super(cardProduct, cardConnection, defaultAuthenticationPath,
				cardHolderCertificateInfo, authenticationRepeat);
	}

	/**
	 * The environment's display rule is consulted only for certificates the base class already
	 * accepted.
	 */
	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate cert) {
		if (super.acceptCardHolderCertificate(cert)) {
			return RenvetroEnvironment.get().isShowCertificate(cert);
		}
		return false;
	}

	/**
	 * Left empty, so the base flow's security-state reset does nothing on this card.
	 */
	@Override
	protected void resetSecurityStateCard() throws CardApplicationException {
		// intentionally empty
	}

	/**
	 * The key description is looked up from the private key info of the selected certificate; a
	 * missing description is handled as a signing key.
	 */
	@Override
	protected byte[] basicSign(byte[] preSignatureData)
			throws CardApplicationException {
		// look up the key description
		KeydObject keydObject = Tcos3Tools.getKeydObject(getCardConnection(),
				getCardProduct(), getCardHolderCertificate()
						.getPrivateKeyInfo());
		// The decipher path is taken only when a description exists and denies digital signature;
		// a null description or one allowing signatures goes to the else branch.
		if (keydObject != null && !keydObject.supportsDigitalSignature()) {
			if (keydObject.supportsEncryption()) {
				// Pads the input with PKCS#1 type 1 to the full modulus length, since a decipher
				// command applies the raw private-key operation.
				PKCS1Type1Encoding decode = new PKCS1Type1Encoding();
				decode.setIntendedLengthBits(getCardHolderCertificate()
						.getKeyBitSize());
				try {
					byte[] dataOut = decode.encode(preSignatureData);
					// Key reference and algorithm reference 10 must be set before the decipher
					// command that uses them.
					cmdMseSetKeyRefAndAlgoRefCT(getCardHolderCertificate()
							.getPrivateKeyInfo().getReference(),
							10);
					return cmdPsoDecipher(dataOut).getData();
				} catch (IOException e) {
					throw new CardApplicationException(e);
				}
			} else {
				// A key allowing neither signing nor encryption cannot produce a signature here.
				throw new CardApplicationException(
						"digital signature not supported for this key");
			}
		} else {
			// Expected signature length in bytes, for example a 2048-bit key gives 256.
			int keyLength = getCardHolderCertificate().getKeyBitSize() / 8;
			// Key reference is set before the algorithm reference, and both precede the signature
			// command.
			cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
					.getReference());
			cmdMseSetAlgoRefDS(2);
			return cmdPsoComputeDigitalSignature(preSignatureData, keyLength)
					.getData();
		}
	}
}
