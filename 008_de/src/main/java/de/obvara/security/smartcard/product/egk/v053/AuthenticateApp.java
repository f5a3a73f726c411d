/*
 * Authentication application whose signature step selects the card holder's private key via MSE
 * and then runs PSO compute digital signature on the given data. The surrounding flow and the
 * restriction value passed to the constructor belong to AbstractAuthenticateApp.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The egk v053 authentication application.
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	protected AuthenticateApp(ICardProduct cardProduct,
			ICardConnection connection, CardFileSelector baseSelector,
			ICardHolderCertificateInfo[] certificateInfos, int qsigRestriction)
			throws CardApplicationException {
		super(cardProduct, connection, baseSelector, certificateInfos,
				qsigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// The key reference comes from the current card holder certificate, so MSE must run before
		// PSO in each call.
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 0x02);
		byte[] signatureRaw = cmdPsoComputeDigitalSignature(data).getData();
		return signatureRaw;
	}

}
