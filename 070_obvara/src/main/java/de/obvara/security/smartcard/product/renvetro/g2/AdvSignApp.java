package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Implementation of the {@link IAdvSignApplication} for the RenveTro NetKey3.x
 * product.
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	/**
	 * @param product
	 * @param cardConnection
	 * @param applicationDirectory
	 * @param cardHolderCertificateInfo
	 * @param qSigRestriction
	 *            A flag holding the type of QSignCredential.
	 *            {@link RenvetroTools#QSIG_RESTRICTED_UNKNOWN} - not a qsig
	 *            credential {@link RenvetroTools#QSIG_RESTRICTED_YES} - qsig
	 *            credential with restricted key reference yet.
	 *            {@link RenvetroTools#QSIG_RESTRICTED_NO} - qsig credential with
	 *            unrestricted key reference
	 */
	public AdvSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector applicationDirectory,
			ICardHolderCertificateInfo cardHolderCertificateInfo,
			int qSigRestriction) throws CardApplicationException {
		super(product, cardConnection, applicationDirectory,
				cardHolderCertificateInfo, qSigRestriction);
	}

	/**
	 * @param product
	 * @param cardConnection
	 * @param applicationDirectory
	 * @param cardHolderCertificateInfos
	 * @param qSigRestriction
	 *            A flag holding the type of QSignCredential.
	 *            {@link RenvetroTools#QSIG_RESTRICTED_UNKNOWN} - not a qsig
	 *            credential {@link RenvetroTools#QSIG_RESTRICTED_YES} - qsig
	 *            credential with restricted key reference yet.
	 *            {@link RenvetroTools#QSIG_RESTRICTED_NO} - qsig credential with
	 *            unrestricted key reference
	 */
	public AdvSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector applicationDirectory,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int qSigRestriction) throws CardApplicationException {
		super(product, cardConnection, applicationDirectory,
				cardHolderCertificateInfos, qSigRestriction);
	}

	/**
	 * A certificate is accepted only if the base class accepts it and RenvetroTools does not report
	 * it as a placeholder. A placeholder is rejected even when the base check passes.
	 */
	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate cert) {
		if (super.acceptCardHolderCertificate(cert)) {
			return (!RenvetroTools.isPlaceholderCertificate(cert));
		}
		return (false);
	}

	@Override
	protected byte[] basicSign(byte[] encoded) throws CardApplicationException {
		// Key length in bytes, taken from the certificate. For example, a 2048 bit key gives 256,
		// and integer division drops any leftover bits.
		int keySize = getCardHolderCertificate().getKeyBitSize() / 8;
		//
		// set the key reference
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// set the algorithm reference - hard coded to 2
		cmdMseSetAlgoRefDS(2);
		// The input goes to the card unpadded. The key reference and algorithm reference must be
		// set by the two MSE commands above before this call.
		ResponseAPDU r = cmdPsoComputeDigitalSignature(encoded, keySize);
		byte[] sig = r.getData();
		return sig;
	}

}
