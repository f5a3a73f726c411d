/*
 * Client authentication for this card generation, built on the signature path. It sets the chosen
 * certificate's private key as the digital signature key and sends digestInfo unchanged for
 * signing. It offers only certificates that the inherited check and RenvetroEnvironment both
 * accept.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.renvetro.common.RenvetroEnvironment;

public class AuthenticateApp extends AbstractAuthenticateApp {

	public AuthenticateApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo certInfo,
			int qSigRestricted) {
		super(cardProduct, connection, directory, certInfo, qSigRestricted);
	}

	public AuthenticateApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certInfos,
			int qSigRestricted) {
		super(cardProduct, connection, directory, certInfos, qSigRestricted);
	}

	/**
	 * A certificate that the inherited check rejects is never passed to RenvetroEnvironment.
	 */
	@Override
	protected boolean acceptCardHolderCertificate(CardHolderCertificate certificate) {
		boolean result = super.acceptCardHolderCertificate(certificate);
		if (result) {
			result = RenvetroEnvironment.get().isShowCertificate(certificate);
		}
		return result;
	}

	/**
	 * Requires getCardHolderCertificate to yield the certificate whose key should authenticate,
	 * because its private key reference is sent before the data.
	 */
	@Override
	protected byte[] basicSign(byte[] digestInfo) throws CardApplicationException {
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		ResponseAPDU signResult = cmdPsoComputeDigitalSignature(digestInfo);
		return signResult.getData();
	}

	/**
	 * No card-side reset is issued for this application.
	 */
	@Override
	protected void resetSecurityStateCard() throws CardApplicationException {
	}
}
