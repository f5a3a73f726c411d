package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of {@link IQSignApplication} for German health cards.
 * <p>
 * This application signs using the QES certificate.
 * 
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	private static final byte[] ALGO_PKCS1 = new byte[] { 0x13, 0x23 };

	protected QSignApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certInfos,
			int qSigRestriction) throws CardApplicationException {
		super(product, cardConnection, directory, certInfos, qSigRestriction);
	}

	/**
	 * Unlike the ADV and AT applications, this signs via MSE SET DS and PSO COMPUTE DIGITAL
	 * SIGNATURE. The response length is left to the card.
	 */
	@Override
	protected byte[] basicSign(byte[] hash) throws CardApplicationException {
		cmdMseSetKeyRefAndAlgoDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), getSignatureAlgo());
		ResponseAPDU response = cmdPsoComputeDigitalSignature(hash);
		return response.getData();
	}

	/**
	 * The algorithm id sent with the MSE SET DS command.
	 * 
	 * @return The algorithm id sent with the MSE SET DS command.
	 */
	protected byte[] getSignatureAlgo() {
		// Returns the shared static array, so callers must not modify it. Subclasses can override
		// this to send another algorithm id.
		return ALGO_PKCS1;
	}

}
