/*
 * Signs a digest with an ECDSA private key on the card, for the advanced-signature role. basicSign
 * first selects the current certificate's private key by reference with an MSE command. It then
 * sends the parsed digest in a PSO compute-digital-signature command. The card's response data
 * goes, together with the certificate's public key, through EcdsaTools.encodeDerSigValue, and that
 * result is returned. The card security state is not reset here, and the algorithm lists come from
 * shared base-class constants.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.algorithm.ec.EcdsaTools;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;

import java.util.Collection;

/**
 * ECDSA advanced-signature application. Only certificates that also pass the Renvetro environment
 * filter are offered.
 */
public class AdvSignApp extends AbstractSignApp implements
		IAdvSignApplication {

	/**
	 * Variant for a single certificate info; every argument, including cdfKdf, goes unchanged to
	 * AbstractSignApp.
	 */
	public AdvSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector authenticationPath,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int cdfKdf) throws CardApplicationException {
		super(cardProduct, cardConnection, authenticationPath,
				cardHolderCertificateInfo, cdfKdf);
	}

	/**
	 * Variant for several certificate infos, the form AdvSignAppFactory uses, passing -1 as
	 * cdfKdf.
	 */
	public AdvSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector authenticationPath,
			ICardHolderCertificateInfo[] arrayCardHolderCertificateInfo,
			int cdfKdf) throws CardApplicationException {
		super(cardProduct, cardConnection, authenticationPath,
				arrayCardHolderCertificateInfo, cdfKdf);
	}

	/**
	 * A certificate is accepted only if the base check passes. The Renvetro environment is asked
	 * only after that and must also agree to show it.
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
	 * Left empty, so a reset of the security state sends nothing to the card for this app.
	 */
	@Override
	protected void basicResetSecurityStateCard() {
		// nothing to do...
	}

	/**
	 * The MSE step must come before the PSO step, because the card signs with the key last set;
	 * skipping it would sign with whatever key reference was active before.
	 */
	@Override
	protected byte[] basicSign(byte[] hash) throws CardApplicationException {
		// set the signing key
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// The input goes through parseDigest first, and the card signs its getBytes result rather
		// than the raw argument.
		ResponseAPDU response = cmdPsoComputeDigitalSignature(parseDigest(hash)
				.getBytes());
        byte[] rawSignature = response.getData();
        // The card's response data is not returned as is: it is handed to encodeDerSigValue with
        // the certificate's public key, and that result becomes the signature.
        byte[] plainSignature = EcdsaTools.encodeDerSigValue(rawSignature, getCardHolderCertificate().getPublicKey());
        return plainSignature;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "ECDSA";
	}

	/**
	 * Returns the base class's shared ECDSA constant, so every instance hands out the same
	 * collection object.
	 */
	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		return ENCRYPTION_ALGORITHMS_ECDSA;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160;
	}

}
