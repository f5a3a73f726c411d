/*
 * Produces qualified signatures on a D-Trust card. basicSign first sets the signing key and
 * algorithm in the security environment, then has the card compute the signature over the given
 * data and returns the response bytes. The two constructors differ only in taking one cardholder
 * certificate description or several; directory and signature restriction go unchanged to the base
 * class.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	private static byte[] ALGO_REF_PKCS1 = new byte[] { 0x13, 0x23 };

	public QSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector directory,
			ICardHolderCertificateInfo certificateInfo, int qSigRestriction) {
		super(cardProduct, cardConnection, directory, certificateInfo,
				qSigRestriction);
	}

	public QSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector directory,
			ICardHolderCertificateInfo[] certificateInfos, int qSigRestriction) {
		super(cardProduct, cardConnection, directory, certificateInfos,
				qSigRestriction);
	}

	@Override
    protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// The key reference comes from the private key of the current cardholder certificate, and
		// this setup precedes the signature command that uses it.
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo().getReference(), ALGO_REF_PKCS1);
		return cmdPsoComputeDigitalSignature(data).getData();
	}

}
