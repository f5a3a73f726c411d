/*
 * Qualified signature application that sets the signing key and an explicit algorithm identifier
 * via MSE, then signs with PSO compute digital signature. The restriction value given to the
 * constructor is passed on to AbstractSignApp.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The egk v053 <b>QSign</b> application.
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Two-byte algorithm identifier sent with the key reference; because it is private, subclasses
	 * can change it only by overriding getSignatureAlgo.
	 */
	private static final byte[] ALGO_PKCS1 = { 0x13, 0x23 };

	protected QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector baseSelector,
			ICardHolderCertificateInfo[] certificateInfos, int qsigRestriction)
			throws CardApplicationException {
		super(cardProduct, connection, baseSelector, certificateInfos,
				qsigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), getSignatureAlgo());
		byte[] signatureRaw = cmdPsoComputeDigitalSignature(data).getData();
		return signatureRaw;
	}

	/**
	 * Protected and non-final, so a subclass can supply other algorithm bytes without touching
	 * basicSign.
	 */
	protected byte[] getSignatureAlgo() {
		return ALGO_PKCS1;
	}

}
