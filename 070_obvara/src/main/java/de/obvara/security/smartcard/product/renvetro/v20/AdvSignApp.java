/*
 * Produces advanced electronic signatures. A certificate is offered only if the inherited check
 * and RenvetroEnvironment both accept it, and basicSign selects that certificate's private key and
 * sends the caller's digest for signing. No secure messaging is set up and no algorithm reference
 * is sent.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	public AdvSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo certInfo,
			int qSigRestricted) {
		super(cardProduct, connection, directory, certInfo, qSigRestricted);
	}

	public AdvSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certInfos,
			int qSigRestricted) {
		super(cardProduct, connection, directory, certInfos, qSigRestricted);
	}

	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		boolean result = super.acceptCardHolderCertificate(certificate);
		if (result) {
			result = RenvetroEnvironment.get().isShowCertificate(certificate);
		}
		return result;
	}

	/**
	 * The key reference comes from the certificate chosen earlier, so a certificate must already
	 * be selected when this runs.
	 */
	@Override
	protected byte[] basicSign(byte[] digestInfo) throws CardApplicationException {
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// digestInfo goes to the card unchanged, without the parsing and encoding that the
		// qualified signing application performs, and the response data is returned as the
		// signature.
		ResponseAPDU signResult = cmdPsoComputeDigitalSignature(digestInfo);
		return signResult.getData();
	}

	/**
	 * Empty, so nothing on the card is reset for this application.
	 */
	@Override
	protected void resetSecurityStateCard() throws CardApplicationException {
	}
}
