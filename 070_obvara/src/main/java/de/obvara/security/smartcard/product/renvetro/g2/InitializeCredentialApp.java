/*
 * Specialises credential initialisation for this product in two ways. Placeholder certificates are
 * filtered out, and the transport PIN gets a codec taken from the regular PIN's codec but set to
 * six-byte blocks and at most six characters.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Implementation of the {@link IInitializeCredentialApplication} for the
 * RenveTro NetKey3.x product.
 * 
 */
public class InitializeCredentialApp extends AbstractInitializeCredentialApp {

	public InitializeCredentialApp(ICardProduct product,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(product, cardConnection, pinInfos);
	}

	/**
	 * Rejects any certificate that RenvetroTools flags as a placeholder, even when the base class
	 * would accept it.
	 */
	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate cert) {
		if (super.acceptCardHolderCertificate(cert)) {
			return (!RenvetroTools.isPlaceholderCertificate(cert));
		}
		return (false);
	}

	@Override
	protected CommonPinCodec getTransportPinCodec() {
		CommonPinCodec codec = (CommonPinCodec) getPinInfo().getPinCodec()
				.clone();
		//
		// the transport pin codec uses a block size of 6
		codec.setBlockSize(6);
		// Limits the transport PIN to six characters. With a block size of 6, an insertion offset
		// of 6 starts the new PIN right after the first full block, which covers bytes 0 to 5.
		codec.setMaxCharacters(6);
		codec.setInsertionOffsetNew(6);
		return (codec);
	}

}
