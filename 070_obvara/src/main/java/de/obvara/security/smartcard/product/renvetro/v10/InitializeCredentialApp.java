/*
 * Initializes a credential by replacing the transport PIN. It filters certificates by the
 * environment's display rule and supplies a transport PIN codec with fixed six-character settings.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;

public class InitializeCredentialApp extends AbstractInitializeCredentialApp {
	public InitializeCredentialApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate cert) {
		if (super.acceptCardHolderCertificate(cert)) {
			return RenvetroEnvironment.get().isShowCertificate(cert);
		}
		return false;
	}

	/**
	 * Works on a clone, so the changed settings stay off the codec of the PIN info itself; the
	 * cast requires the PIN info's codec to be a CommonPinCodec.
	 */
	@Override
	protected CommonPinCodec getTransportPinCodec() {
		CommonPinCodec pinCodec = (CommonPinCodec) getPinInfo().getPinCodec()
				.clone();
		// Block size, maximum length and the insertion offset of the new PIN are all 6, so the new
		// PIN is placed right after a six-character transport PIN.
		pinCodec.setBlockSize(6);
		pinCodec.setMaxCharacters(6);
		pinCodec.setInsertionOffsetNew(6);
		return pinCodec;
	}
}
