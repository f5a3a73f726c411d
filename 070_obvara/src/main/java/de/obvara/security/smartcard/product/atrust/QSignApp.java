/*
 * Creates qualified signatures on the card. basicSign parses the input into a digest, selects the
 * private key and a digest-specific algorithm reference, uploads the hash and has the card compute
 * the signature. Short results are re-encoded by asn1Wrap as a DER sequence of two integers.
 * resetSecurityStateCard re-selects the root and then the application directory.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractCardHolderApplication;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;

import java.math.BigInteger;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	public QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector rootDirectory, ICardHolderCertificateInfo info,
			int pinId) {
		super(cardProduct, connection, rootDirectory, info, pinId);
	}

	public QSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector rootDirectory,
			ICardHolderCertificateInfo[] infos, int pinId) {
		super(cardProduct, connection, rootDirectory, infos, pinId);
	}

	/**
	 * Splits plain into two equal halves, r and s. Each half is copied behind a leading zero byte
	 * so BigInteger reads it as non-negative; for example, a 64-byte input gives n = 32 and a
	 * 33-byte buffer. The buffer is reused for s, and its first byte stays zero.
	 */
	private byte[] asn1Wrap(byte[] plain) {
		int n = plain.length / 2;
		byte[] b = new byte[n + 1];
		System.arraycopy(plain, 0, b, 1, n);
		BigInteger r = new BigInteger(b);
		System.arraycopy(plain, n, b, 1, n);
		BigInteger s = new BigInteger(b);
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DERInteger(r));
		v.add(new DERInteger(s));
		DERSequence sequence = new DERSequence(v);
		return sequence.getDEREncoded();
	}

	@Override
	protected byte[] basicSign(byte[] inputData) throws CardApplicationException {
		IDigest digest = parseDigest(inputData);
		// The algorithm reference depends on the parsed digest's name, so it must be set before
		// the hash upload and the compute-signature command that follow.
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(),
				getDigestAlgoRef(digest.getAlgorithmName()));
		cmdPsoHashUpload(digest.getBytes());
		byte[] sig = cmdPsoComputeDigitalSignature(null).getData();
		// n is twice the key length in bytes, using integer division: 256 bits gives 64. A result
		// of at most n bytes is taken as raw r and s and wrapped; anything longer is returned
		// exactly as the card sent it.
		int n = getCardHolderCertificate().getKeyBitSize() / 8 * 2;
		if (sig.length <= n) {
			// ecdsa sign, convert to ASN.1
			sig = asn1Wrap(sig);
		}
		return sig;
	}

	/**
	 * Maps a digest algorithm name to the reference used in the MSE set. Any name other than SHA1,
	 * SHA224 or SHA256 yields -1.
	 */
	protected int getDigestAlgoRef(String algoName) {
		if ("SHA1".equals(algoName)) {
			return 0x14;
		} else if ("SHA224".equals(algoName)) {
			return 0x34;
		} else if ("SHA256".equals(algoName)) {
			return 0x44;
		} else {
			return -1;
		}
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return "ECDSA";
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return AbstractCardHolderApplication.DIGEST_ALGORITHMS_SHA1;
	}

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		return AbstractCardHolderApplication.ENCRYPTION_ALGORITHMS_ECDSA;
	}

	@Override
	protected void resetSecurityStateCard() throws CardApplicationException {
		getFileSystem().selectRoot(false);
		getFileSystem().selectDf(getApplicationPath(), false);
	}
}
