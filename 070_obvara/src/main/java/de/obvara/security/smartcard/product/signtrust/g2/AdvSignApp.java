/*
 * Produces signatures for advanced signing on signtrust g2 cards. Both constructors pass their
 * arguments unchanged to AbstractSignApp, which holds the card connection and the card holder
 * certificates. Signing itself happens in basicSign, which selects the key and then runs the
 * signature command.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An advanced signature application.
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	public AdvSignApp(final ICardProduct cardProduct,
			final ICardConnection cardConnection,
			final CardFileSelector directory,
			final ICardHolderCertificateInfo certificateInfo, int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo,
				qSigRestriction);
	}

	public AdvSignApp(final ICardProduct cardProduct,
			final ICardConnection cardConnection,
			final CardFileSelector directory,
			final ICardHolderCertificateInfo[] certificateInfos,
			final int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos,
				qSigRestriction);
	}

	/**
	 * The key reference must be set before the signature command runs, because the card signs with
	 * the key chosen by that earlier command. Unlike QSignApp, no algorithm reference is passed
	 * here. The result is the raw response data of the signature command.
	 */
	@Override
	protected byte[] basicSign(byte[] dataToBeSigned)
			throws CardApplicationException {
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdPsoComputeDigitalSignature(dataToBeSigned).getData();
	}

}
