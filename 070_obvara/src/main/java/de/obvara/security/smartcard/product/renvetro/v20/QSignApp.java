package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;

/**
 * Implementation class for the qualified signature capability of the
 * corresponding card application as specified by card extensions. Depending on
 * the card there might be more than one of those applications on the card.
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Use this constructor when the application has a single holder certificate.
	 */
	public QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo certificateInfo,
			int qSigRestriction) {
		super(cardProduct, connection, directory, certificateInfo, qSigRestriction);
	}

	/**
	 * Use this constructor when several holder certificates share one directory.
	 */
	public QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certificateInfos,
			int qSigRestriction) {
		super(cardProduct, connection, directory, certificateInfos, qSigRestriction);
	}

	@Override
	protected boolean acceptCardHolderCertificate(
			CardHolderCertificate cardHolderCertificate) {
		// Both checks must pass: the base class must accept the certificate, and the Renvetro
		// environment must allow showing it.
		if (super.acceptCardHolderCertificate(cardHolderCertificate)) {
			return RenvetroEnvironment.get().isShowCertificate(
					cardHolderCertificate);
		}
		return false;
	}

	/**
	 * This method performs the actual signing function.
	 * 
	 * @param dataToSign
	 *            The data to sign.
	 * 
	 * @return The byte array with the calculated signature data.
	 * 
	 * @throws CardApplicationException
	 */
	@Override
	protected byte[] basicSign(byte[] dataToSign)
			throws CardApplicationException {
		// Referenced Key for Signature creation
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());

		// parse the input data and perform the signing operation on the card
		ResponseAPDU res = cmdPsoComputeDigitalSignature(parseDigest(
				dataToSign).getBytes());

		// return the result
		return res.getData();
	}

	/**
	 * Empty, so no card command is sent here to reset the security state.
	 */
	@Override
	protected void resetSecurityStateCard() throws CardApplicationException {
		// nop
	}

}
