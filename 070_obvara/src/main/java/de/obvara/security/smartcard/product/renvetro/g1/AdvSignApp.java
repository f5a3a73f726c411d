/*
 * Signs data on the card for the advanced signature application, with AbstractSignApp doing the
 * setup. basicSign selects the certificate's private key for digital signature, then sends the
 * data to the card to compute the signature, and returns the card's response data. Both
 * constructors pass their arguments straight to the superclass, one taking a single certificate
 * info and the other an array.
 */
package de.obvara.security.smartcard.product.renvetro.g1;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignApp extends AbstractSignApp implements
		IAdvSignApplication {

	public AdvSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int qSigRestriction) throws CardApplicationException {
		super(product, connection, directory, cardHolderCertificateInfo,
				qSigRestriction);
	}

	public AdvSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int qSigRestriction) throws CardApplicationException {
		super(product, connection, directory, cardHolderCertificateInfos,
				qSigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// The key size is converted from bits to bytes, so a 2048-bit key gives 256. That number
		// goes to the signature command together with the data.
		int keyBytes = getCardHolderCertificate().getKeyBitSize() / 8;
		// The key reference has to be set before the signature command, because that command works
		// with the key the MSE step has selected.
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		ResponseAPDU response = cmdPsoComputeDigitalSignature(data, keyBytes);
		return response.getData();
	}

}
