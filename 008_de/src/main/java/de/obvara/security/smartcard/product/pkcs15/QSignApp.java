/*
 * Signs with one cardholder key through the card's PSO COMPUTE DIGITAL SIGNATURE command, so the
 * card itself performs the signature formatting. basicSign parses the message into a digest,
 * selects the private key with MSE for digital signature, and sends either the bare hash or the
 * encoded DigestInfo, depending on a flag. It accepts every digest algorithm unless a narrower
 * list is set. The key directory of the current certificate serves as the authentication path.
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
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.util.Collection;

public class QSignApp extends AbstractSignApp implements IQSignApplication,
		IAdvSignApplication {

	/**
	 * By default all digest algorithms are reported as supported; setSupportedDigestAlgorithms
	 * replaces this list.
	 */
	private Collection<String> supportedDigestAlgorithms = AbstractCardHolderApplication.DIGEST_ALGORITHMS_ALL;

	/**
	 * This flag chooses what basicSign sends: false sends the encoded DigestInfo and true sends
	 * only the hash bytes.
	 */
	private boolean dsiFileUsed = false;

	public QSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector path, ICardHolderCertificateInfo cardHolderCertificateInfo,
			int securityStatus) throws CardApplicationException {
		super(cardProduct, cardConnection, path, cardHolderCertificateInfo,
				securityStatus);
	}

	public QSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector path,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos, int securityStatus)
			throws CardApplicationException {
		super(cardProduct, cardConnection, path, cardHolderCertificateInfos,
				securityStatus);
	}

	@Override
	protected byte[] basicSign(byte[] message) throws CardApplicationException {
		// The message is expected to carry a parsable digest; parseDigest turns it into an object
		// that exposes both the raw hash and its DigestInfo encoding.
		IDigest digest = parseDigest(message);
		// The key is set with the digital signature template, unlike the confidentiality template
		// used by the PSO DECIPHER based applications.
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		byte[] toSign;
		if (isDsiFileUsed()) {
			// send the plain hash value
			toSign = digest.getBytes();
		} else {
			// use requested DigestInfo
			try {
				toSign = digest.getEncoded();
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
		}
		// The chosen bytes go to the card unpadded, and the response data is returned as the
		// signature.
		return cmdPsoComputeDigitalSignature(toSign).getData();
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return supportedDigestAlgorithms;
	}

	public boolean isDsiFileUsed() {
		return dsiFileUsed;
	}

	/**
	 * Takes effect on the next basicSign call, switching between the bare hash and the DigestInfo
	 * encoding.
	 */
	public void setDSIFileUsed(boolean dsiFileUsed) {
		this.dsiFileUsed = dsiFileUsed;
	}

	/**
	 * The given collection is stored as passed and is returned as is by
	 * getSupportedHashAlgorithmNames.
	 */
	public void setSupportedDigestAlgorithms(Collection<String> hashAlgorithms) {
		this.supportedDigestAlgorithms = hashAlgorithms;
	}

}
