/*
 * Signs data with a private key held on the card for qualified signatures. basicSign turns the
 * input into a digest, selects the cardholder's private key by its reference with an MSE SET
 * command, then sends either the raw digest bytes or the encoded digest to a PSO compute digital
 * signature command. The dsiFileUsed flag, false by default, picks between those two forms, so
 * setDSIFileUsed must be called before signing to take effect. The supported hash names start as
 * the shared all-algorithms collection and can be replaced. Authentication uses the directory of
 * the private key.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.AbstractCardHolderApplication;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.util.Collection;

/**
 * Application for creating QES.
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication,
    IAdvSignApplication {

	/**
	 * Starts as the shared DIGEST_ALGORITHMS_ALL collection; setSupportedDigestAlgorithms replaces
	 * the reference, and getSupportedHashAlgorithmNames returns whatever is held at that moment.
	 */
	private Collection<String> supportedDigestAlgorithms = AbstractCardHolderApplication.DIGEST_ALGORITHMS_ALL;

	/**
	 * When true, basicSign sends the digest's plain bytes instead of its encoded form.
	 */
	private boolean dsiFileUsed = false;

	/**
	 * Constructor.
	 * 
	 * @param cardProduct
	 * @param cardConnection
	 * @param applicationPath
	 * @param cardHolderCertificateInfo
	 * @param restriction
	 */
	public QSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector applicationPath,
			ICardHolderCertificateInfo cardHolderCertificateInfo, int restriction) {
		// Both constructors only forward to the superclass; this one takes a single certificate
		// info, the other takes an array.
		super(cardProduct, cardConnection, applicationPath,
				cardHolderCertificateInfo, restriction);
	}

	/**
	 * Constructor.
	 * 
	 * @param cardProduct
	 * @param cardConnection
	 * @param applicationPath
	 * @param cardHolderCertificateInfo
	 * @param restriction
	 */
	public QSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector applicationPath,
			ICardHolderCertificateInfo[] cardHolderCertificateInfo,
			int restriction) {
		super(cardProduct, cardConnection, applicationPath,
				cardHolderCertificateInfo, restriction);
	}

	@Override
	protected byte[] basicSign(byte[] inData) throws CardApplicationException {
		// The digest is parsed before any command is sent, so input that fails to parse stops the
		// call before the key is selected.
		IDigest digest = parseDigest(inData);
		// select key
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// sign data
		byte[] data = null;
		// The key must already be selected by the MSE command above, because the PSO command signs
		// with the currently selected key.
		if (isDsiFileUsed()) {
			data = digest.getBytes();
		} else {
			try {
				data = DigestEnvironment.get().encode(digest);
			} catch (IOException e) {
				// Encoding failures are rethrown as CardApplicationException, so callers only
				// handle the card application exception type.
				throw new CardApplicationException("can't encode digest", e);
			}
		}
		// The data field of the PSO response is returned as the signature bytes.
		return cmdPsoComputeDigitalSignature(data).getData();
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		// Authentication is bound to the private key's own directory, which may differ from the
		// application path.
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return supportedDigestAlgorithms;
	}

	public boolean isDsiFileUsed() {
		return dsiFileUsed;
	}

	public void setDSIFileUsed(boolean dsiFileUsed) {
		this.dsiFileUsed = dsiFileUsed;
	}

	public void setSupportedDigestAlgorithms(
			Collection<String> supportedDigestAlgorithms) {
		this.supportedDigestAlgorithms = supportedDigestAlgorithms;
	}
}
