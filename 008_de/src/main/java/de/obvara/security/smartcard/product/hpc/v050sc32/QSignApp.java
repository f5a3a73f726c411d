/*
 * Creates qualified signatures on the card. basicSign sets the certificate's private key reference
 * together with the algorithm bytes from getSignatureAlgo, then runs cmdPsoComputeDigitalSignature
 * on the input and returns the response data.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	static private final byte[] ALGO_PKCS1 = new byte[] { (byte) 0x13,
			(byte) 0x23 };

	protected QSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector selector,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int restrictionInt) throws CardApplicationException {
		// The restriction comes from the factory and is passed on unchanged.
		super(cardProduct, cardConnection, selector, cardHolderCertificateInfos,
				restrictionInt);
	}

	@Override
	protected byte[] basicSign(byte[] in) throws CardApplicationException {
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), getSignatureAlgo());
		return cmdPsoComputeDigitalSignature(in).getData();
	}

	/**
	 * Subclasses can override this to send different algorithm bytes with the key reference.
	 */
	protected byte[] getSignatureAlgo() {
		return ALGO_PKCS1;
	}
}
