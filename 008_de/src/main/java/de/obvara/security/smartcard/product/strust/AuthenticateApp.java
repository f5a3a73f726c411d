/*
 * Authentication application for this card product: the constructors defer to the shared
 * authentication base, and signing selects the cardholder key and then runs the
 * internal-authenticate command on the given data.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	public AuthenticateApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo dci,
			int qsigRestriction) throws CardApplicationException {
		super(product, connection, directory, dci, qsigRestriction);
	}

	public AuthenticateApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo[] dciArray,
			int qsigRestriction) throws CardApplicationException {
		super(product, connection, directory, dciArray, qsigRestriction);
	}

	@Override
	protected byte[] basicSign(byte pbtData[])
			throws CardApplicationException {
		// The key size in bits divided by 8 gives the byte length passed to the authenticate
		// command, for example 256 for a 2048-bit key.
		int keyLengthBytes = getCardHolderCertificate().getKeyBitSize() / 8;
		// Selecting the key reference first makes the following authenticate command use the
		// certificate's private key.
		cmdMseSetKeyRefAT(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		return cmdInternalAuthenticate(pbtData, keyLengthBytes).getData();
	}

}
