package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractCardHolderApplication;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.Collection;
import java.util.Collections;

/**
 * An application object to access qualified signature functions on cards
 * supporting ISO7816 directly.
 * 
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Create a new instance.
	 * 
	 * @param cardProduct
	 *            The card product this application is created from.
	 * @param connection
	 *            The connection to create this application from.
	 * @param df
	 *            The DF to select when using this application
	 * @param certInfo
	 *            The certificate info containing the key information for the
	 *            private key operations.
	 * @param concurrentConnections
	 */
	public QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector df, ICardHolderCertificateInfo certInfo,
			int concurrentConnections) {
		// concurrentConnections is passed through unchanged. The factory always uses 1.
		super(cardProduct, connection, df, certInfo, concurrentConnections);
	}

	/**
	 * Create a new instance.
	 * 
	 * @param cardProduct
	 *            The card product this application is created from.
	 * @param connection
	 *            The connection to create this application from.
	 * @param df
	 *            The DF to select when using this application.
	 * @param certInfos
	 *            The certificate infos containing the key information for the
	 *            private key operations.
	 * @param concurrentConnections
	 */
	public QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector df, ICardHolderCertificateInfo[] certInfos,
			int concurrentConnections) {
		super(cardProduct, connection, df, certInfos, concurrentConnections);
	}

	/**
	 * Sign the digest.
	 * 
	 * @param digest
	 *            The digest bytes to be signed.
	 * @return The signature bytes.
	 * @throws CardApplicationException
	 */
	@Override
	protected byte[] basicSign(byte[] digest) throws CardApplicationException {
		// MSE must set the key reference before PSO, because the signature uses the key selected
		// here.
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// The card receives the bytes from parseDigest, not the raw digest argument.
		return cmdPsoComputeDigitalSignature(parseDigest(digest).getBytes())
				.getData();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "EC"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		// Only SHA256 is advertised, so callers should hash with it before signing.
		return Collections.singletonList("SHA256");
	}

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		return AbstractCardHolderApplication.ENCRYPTION_ALGORITHMS_EC;
	}

	/**
	 * No card-side security reset is done for this application.
	 */
	@Override
	protected void resetSecurityStateCard() throws CardApplicationException {
		// noop
	}

}
