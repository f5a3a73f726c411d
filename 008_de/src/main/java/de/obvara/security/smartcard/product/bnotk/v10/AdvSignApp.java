/*
 * Signs with the card's advanced-signature key. basicSign overrides the AbstractSignApp hook in
 * two steps. It first sets the security environment to the private key reference of the current
 * card-holder certificate, together with a fixed algorithm reference. It then asks the card to
 * compute a signature over the given hash and returns the response data.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	/**
	 * Algorithm reference sent next to the key reference in the MSE command. Every signature this
	 * class makes uses the same value.
	 */
	private static byte[] ALGO_REF_PKCS1 = new byte[] { 0x13, 0x23 };

	public AdvSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo certificateInfo,
			int qualifier) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo, qualifier);
	}

	public AdvSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certificateInfos,
			int qualifier) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos, qualifier);
	}

	@Override
	protected byte[] basicSign(byte[] hash) throws CardApplicationException {
		// The MSE must run before the PSO, because it chooses the key and algorithm that the next
		// compute-signature command uses. If the two were swapped, the card would sign under
		// whatever environment was set before.
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo().getReference(),
				ALGO_REF_PKCS1);
		// The data part of the card's response is returned as the signature.
		return cmdPsoComputeDigitalSignature(hash).getData();
	}
}
