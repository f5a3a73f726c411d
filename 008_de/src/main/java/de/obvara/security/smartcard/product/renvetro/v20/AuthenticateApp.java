/*
 * Computes ECDSA authentication signatures on the card over a challenge. basicSign selects the
 * certificate's private key with an MSE command and sends the input bytes unchanged in a PSO
 * compute-digital-signature command. It then passes the response data, with the certificate's
 * public key, through EcdsaTools.encodeDerSigValue. Certificates are filtered first by the base
 * class and then by the Renvetro environment. The reported maximum challenge length is fixed at
 * 32, and ECDSA is the only algorithm family offered.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.common.AbstractCardHolderApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;

import java.util.Collection;

public class AuthenticateApp extends AbstractAuthenticateApp {

	/**
	 * Single-certificate variant; the factory uses the array form below with -1 as cdfKdf.
	 */
	public AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection,
			CardFileSelector authenticationPath,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int cdfKdf) throws CardApplicationException {
		super(cardProduct, cardConnection, authenticationPath,
				cardHolderCertificateInfo, cdfKdf);
	}

	public AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection,
			CardFileSelector authenticationPath,
			ICardHolderCertificateInfo[] arrayCardHolderCertificateInfo,
			int cdfKdf) throws CardApplicationException {
		super(cardProduct, cardConnection, authenticationPath,
				arrayCardHolderCertificateInfo, cdfKdf);
	}

	/**
	 * Same filter as the signing apps: the base check runs first, and only then is the Renvetro
	 * environment asked.
	 */
	@Override
	protected boolean acceptCardHolderCertificate(
			CardHolderCertificate cardHolderCertificate) {
		if (super.acceptCardHolderCertificate(cardHolderCertificate)) {
			return RenvetroEnvironment.get().isShowCertificate(
					cardHolderCertificate);
		} else {
			return false;
		}
	}

	/**
	 * Empty, so resetting the security state issues no card command for this app.
	 */
	@Override
	protected void basicResetSecurityStateCard() {
		// nothing to do...
	}

	@Override
	protected byte[] basicSign(byte[] hash) throws CardApplicationException {
		// set the signing key
		ResponseAPDU response = null;
        // The key reference must be set before the PSO command, since the card computes the
        // signature with the key selected at that moment.
        cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
                .getReference());
        // Unlike the signing apps, the challenge is sent as given, without parseDigest, so the
        // caller must already supply data of a size the card accepts.
        response = cmdPsoComputeDigitalSignature(hash);
        byte[] rawSignature = response.getData();
        byte[] plainSignature = EcdsaTools.encodeDerSigValue(rawSignature, getCardHolderCertificate().getPublicKey());
        return plainSignature;
	}

	@Override
	public String getEncryptionAlgorithmName() {
        return "ECDSA";
	}

	/**
	 * A constant 32 is reported; nothing in this class checks basicSign's input against it, so the
	 * limit holds only where callers read this value.
	 */
	@Override
	public int getMaximumChallengeLength() {
		return 32;
	}

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		return AbstractCardHolderApplication.ENCRYPTION_ALGORITHMS_ECDSA;
	}

}
