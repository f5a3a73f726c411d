/*
 * Card application for advanced signatures: construction is handed entirely to AbstractSignApp,
 * and only the card commands for one signature and the digest names it accepts are defined here.
 * The private key used is the one named by the cardholder certificate the base class supplies.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.Collection;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	public AdvSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector root,
			ICardHolderCertificateInfo certificateInfo, int keyReference)
			throws CardApplicationException {
		super(product, cardConnection, root, certificateInfo, keyReference);
	}

	public AdvSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector root,
			ICardHolderCertificateInfo[] certificateInfo, int keyReference)
			throws CardApplicationException {
		super(product, cardConnection, root, certificateInfo, keyReference);
	}

	@Override
    protected byte[] basicSign(byte[] input) throws CardApplicationException {
		// The security environment has to be set before INTERNAL AUTHENTICATE, because that
		// command signs with whatever key was last set; algorithm reference 1 goes into the
		// authentication template (AT).
		cmdMseSetKeyRefAndAlgoRefAT(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 1);
		ResponseAPDU response = cmdInternalAuthenticate(input, 0);
		// The response data is returned unchanged as the signature, with no encoding added.
		return response.getData();
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160_RIPEMD256;
	}

}
