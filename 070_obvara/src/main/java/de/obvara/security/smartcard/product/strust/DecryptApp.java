/*
 * Decryption application for the S-TRUST card. The constructors hand everything to the abstract
 * base. basicDecrypt sets the certificate's private key reference for the confidentiality
 * template, then deciphers the whole input with PSO DECIPHER and returns the response data.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo certificateInfo, int qSigRestriction) {
		super(product, connection, directory, certificateInfo, qSigRestriction);
	}

	public DecryptApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo[] certificateInfos, int qSigRestriction) {
		super(product, connection, directory, certificateInfos, qSigRestriction);
	}

	@Override
	protected byte[] basicDecrypt(byte[] tlv) throws CardApplicationException {
		// The key reference has to be set first, because the decipher command carries only the
		// data and not which key to use.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdPsoDecipher(tlv, 0, tlv.length).getData();
	}

}
