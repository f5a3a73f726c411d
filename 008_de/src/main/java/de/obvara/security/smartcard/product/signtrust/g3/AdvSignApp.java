/*
 * Produces advanced electronic signatures on the card. The card holder's private key is named in a
 * security environment command, and the data then goes into a compute-signature command. The
 * constructors only pass their arguments on to the inherited sign application.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Application to generate electronic signatures with an
 * <i>Advanced Electronic Signature</i>.
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	/**
	 * Takes a single certificate info and passes the restriction count to the superclass
	 * unchanged; the factory in this package passes -1.
	 */
	public AdvSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector directory,
			ICardHolderCertificateInfo certificateInfo,
			int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo,
				qSigRestriction);
	}

	/**
	 * Same as the single-certificate form, but takes an array of certificate infos.
	 */
	public AdvSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector directory,
			ICardHolderCertificateInfo[] certificateInfos,
			int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos,
				qSigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] message) throws CardApplicationException {
		// The key reference must be set before the signature command. That command carries only
		// the message, so the key it uses has to be chosen by this call first.
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// Only the response data of the command is returned.
		return cmdPsoComputeDigitalSignature(message).getData();
	}

}
