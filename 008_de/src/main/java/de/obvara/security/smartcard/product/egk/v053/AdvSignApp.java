/*
 * Produces advanced signatures on the card by selecting the signing key and then running a
 * compute-digital-signature command. The generic sign flow comes from AbstractSignApp, and the
 * constructor fixes the superclass's last argument to -1.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	protected AdvSignApp(ICardProduct cardProduct,
			ICardConnection connection, CardFileSelector baseSelector,
			ICardHolderCertificateInfo[] certificateInfos)
			throws CardApplicationException {
		super(cardProduct, connection, baseSelector, certificateInfos, -1);
	}

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// MSE must come before PSO so the card signs with this certificate's private key reference
		// and algorithm reference 0x02.
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 0x02);
		byte[] signatureRaw = cmdPsoComputeDigitalSignature(data).getData();
		return signatureRaw;
	}
}
