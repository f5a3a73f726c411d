/*
 * Decrypts data with a private key on the card. basicDecrypt sets the current certificate's key
 * reference with cmdMseSetKeyRefCT, sends the data in a PSO decipher command and returns the
 * response data unchanged. Certificates must pass the base class check and then the Renvetro
 * environment. The authentication path is taken from the parent of the certificate's own selector,
 * and the base class path is used when that cannot be resolved.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;

public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector authenticationPath,
			ICardHolderCertificateInfo cardHolderCertificateInfo, int cdfKdf)
			throws CardApplicationException {
		super(cardProduct, cardConnection, authenticationPath,
				cardHolderCertificateInfo, cdfKdf);
	}

	public DecryptApp(
			ICardProduct cardProduct,
			ICardConnection cardConnection,
			CardFileSelector authenticationPath,
			ICardHolderCertificateInfo[] arrayCardHolderCertificateInfo,
			int cdfKdf) throws CardApplicationException {
		super(cardProduct, cardConnection, authenticationPath,
				arrayCardHolderCertificateInfo, cdfKdf);
	}

	/**
	 * Same filter as the other apps: the base check runs first, and only then is the Renvetro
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

	@Override
	protected byte[] basicDecrypt(byte[] data) throws CardApplicationException {
		// The key reference must be set before deciphering, since the card uses the key selected
		// at that point.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// No post-processing is applied: the returned bytes are exactly what the card sent back.
		ResponseAPDU response = cmdPsoDecipher(data);
		return (response.getData());
	}

	/**
	 * Empty, so a security-state reset sends nothing to the card.
	 */
	@Override
	protected void basicResetSecurityStateCard() {
		// nothing to do...
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		try {
			// The path is the parent of where the current certificate's info points, so it follows
			// the certificate chosen at run time rather than a fixed path.
			return getCardHolderCertificate().getInfo().getSelector().getParent();
		} catch(Exception e) {
			// Any exception in the chain, such as no current certificate or a null link, falls
			// back to the base class path instead of failing.
			return super.getAuthenticationPath();
		}
	}

}
