/*
 * Provides an authentication application that offers a holder certificate only if the base class
 * and RenvetroEnvironment.isShowCertificate both accept it. basicSign produces the authentication
 * signature on the card by one of two paths, chosen by the card-side key description. A
 * signing-capable or undescribed key uses the compute-digital-signature command, and a key that
 * only deciphers gets a locally padded block sent through the decipher command. The security-state
 * reset is empty.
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

/**
 * Authentication application. A certificate is offered only if both the base class and the
 * RenvetroEnvironment accept it.
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	public AuthenticateApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector selector, ICardHolderCertificateInfo certificateInfo,
			int securityCondition) throws CardApplicationException {
		super(product, cardConnection, selector, certificateInfo, securityCondition);
	}

	public AuthenticateApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector selector, ICardHolderCertificateInfo[] certificateInfos,
			int securityCondition) throws CardApplicationException {
		super(product, cardConnection, selector, certificateInfos, securityCondition);
	}

	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		// The environment is consulted only after the base class accepts, so it never overrides a
		// base rejection.
		if (super.acceptCardHolderCertificate(certificate)) {
			return RenvetroEnvironment.get().isShowCertificate(certificate);
		}
		return false;
	}

	@Override
	protected void basicResetSecurityStateCard() {
		// never any secure messaging
	}

	@Override
	protected byte[] basicSign(byte[] digestBytes) throws CardApplicationException {
		// A null key description falls through to the compute-digital-signature branch.
		KeydObject keydObject = Tcos3Tools.getKeydObject(
				getCardConnection(),
				getCardProduct(),
				getCardHolderCertificate().getPrivateKeyInfo());
		if (keydObject != null && !keydObject.supportsDigitalSignature()) {
			if (keydObject.supportsEncryption()) {
				// key only usable for deciphering: pad locally and sign via decipher
				PKCS1Type1Encoding paddingAlgorithm = new PKCS1Type1Encoding();
				// The padding length follows the certificate's key size, e.g. 1024 bits gives a
				// 128-byte block.
				paddingAlgorithm
						.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
				byte[] encoded;
				try {
					encoded = paddingAlgorithm.encode(digestBytes);
				} catch (IOException e) {
					// Padding errors leave basicSign as CardApplicationException.
					throw CardApplicationException.create(e);
				}
				cmdMseSetKeyRefAndAlgoRefCT(getCardHolderCertificate()
						.getPrivateKeyInfo().getReference(), 10);
				return cmdPsoDecipher(encoded).getData();
			} else {
				// Neither signing nor deciphering is permitted, so authentication with this key is
				// impossible.
				throw new CardApplicationException(
						"authentication not supported for this key");
			}
		} else {
			// The response length is taken from the key size in whole bytes, e.g. 2048 bits gives
			// 256.
			int keyLengthBytes = getCardHolderCertificate().getKeyBitSize() / 8;
			// Both references are set before the compute-signature command is sent.
			cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo().getReference());
			cmdMseSetAlgoRefDS(2);
			return cmdPsoComputeDigitalSignature(digestBytes, keyLengthBytes).getData();
		}
	}

}
