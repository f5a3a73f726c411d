/*
 * Decrypts with the private key of the chosen certificate: basicDecrypt sets that key as the
 * confidentiality key, sends the data in a PSO DECIPHER and returns the response data.
 * Certificates are offered only if the inherited check and RenvetroEnvironment both accept them.
 * Authentication uses the directory that holds the certificate.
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

	public DecryptApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo certInfo,
			int qSigRestricted) {
		super(cardProduct, connection, directory, certInfo, qSigRestricted);
	}

	public DecryptApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certInfos,
			int qSigRestricted) {
		super(cardProduct, connection, directory, certInfos, qSigRestricted);
	}

	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		boolean result = super.acceptCardHolderCertificate(certificate);
		if (result) {
			result = RenvetroEnvironment.get().isShowCertificate(certificate);
		}
		return result;
	}

	@Override
	protected byte[] basicDecrypt(byte[] secretBytes) throws CardApplicationException {
		// The key is set for confidentiality rather than for digital signature as in the signing
		// applications.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		ResponseAPDU decryResult = cmdPsoDecipher(secretBytes);
		return decryResult.getData();
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		try {
			// The parent of the certificate's selector is used as the authentication path, so
			// authentication happens in the directory that contains the certificate.
			return getCardHolderCertificate().getSelector().getParent();
		} catch (Exception e) {
			// Any exception while resolving that path falls back to the inherited path.
			return super.getAuthenticationPath();
		}
	}

	/**
	 * Nothing to do.
	 */
	@Override
	protected void resetSecurityStateCard() throws CardApplicationException {
	}

}
