/*
 * Signs with the card's ECDSA key in the eSign application. It selects the key by the private key
 * reference of the card holder certificate. The card computes a signature over the parsed digest,
 * and the raw result is converted to DER using the certificate's public key. The supported
 * algorithm lists are fixed constants.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.Collection;

public class QSignApp
		extends AbstractSignApp
		implements IQSignApplication {

	public QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector aidApp, ICardHolderCertificateInfo chci, int maxTry)
			throws CardApplicationException {
		super(cardProduct, connection, aidApp, chci, maxTry);
	}

	public QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector aidApp, ICardHolderCertificateInfo[] chcis,
			int maxTry) throws CardApplicationException {
		super(cardProduct, connection, aidApp, chcis, maxTry);
	}

	@Override
	protected void basicResetSecurityStateCard() {
		// no security state reset
	}

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// The key selection must precede the PSO command so the card signs with this certificate's
		// private key.
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// the card returns the raw signature value, encode it as DER
		byte[] signature = cmdPsoComputeDigitalSignature(
				parseDigest(data).getBytes()).getData();
		// The certificate's public key is passed along with the raw value to build the DER
		// encoding.
		return EcdsaTools.encodeDerSigValue(signature, getCardHolderCertificate().getPublicKey());
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "ECDSA"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		return ENCRYPTION_ALGORITHMS_ECDSA;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160_RIPEMD256;
	}

}
