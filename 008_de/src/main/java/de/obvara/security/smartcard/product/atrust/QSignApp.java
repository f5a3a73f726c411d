/*
 * Qualified signature application producing ECDSA signatures. basicSign turns the input into a
 * digest, sets the digital signature environment, uploads the hash, lets the card compute the
 * signature and re-encodes a bare r and s result as a DER sequence. basicResetSecurityStateCard
 * reselects the root and the application directory, logging rather than throwing on failure.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * Logger taken from PACKAGE, used here only for the reset warning.
	 */
	private static final Logger Log = PACKAGE.Log;

	public QSignApp(ICardProduct card, ICardConnection cardConnection,
			CardFileSelector root,
			ICardHolderCertificateInfo certificateInfo, int keyReference)
			throws CardApplicationException {
		super(card, cardConnection, root, certificateInfo, keyReference);
	}

	public QSignApp(ICardProduct card, ICardConnection cardConnection,
			CardFileSelector root, ICardHolderCertificateInfo[] certificateInfo,
			int keyReference) throws CardApplicationException {
		super(card, cardConnection, root, certificateInfo, keyReference);
	}

	// the card returns r and s concatenated; encode them as an ASN.1 sequence
	private byte[] asn1Wrap(byte[] signature) throws IOException {
		// Each value takes half the bytes: a 64-byte signature gives siglen 32, r from bytes 0 to
		// 31 and s from bytes 32 to 63.
		int siglen = signature.length / 2;
		// The extra leading byte stays zero, so BigInteger reads each half as positive even when
		// its first byte is 0x80 or more.
		int buflen = siglen + 1;
		byte[] buffer = new byte[buflen];
		System.arraycopy(signature, 0, buffer, 1, siglen);
		BigInteger r = new BigInteger(buffer);
		// The buffer is reused for s: bytes 1 to siglen are overwritten, and byte 0 is still zero.
		System.arraycopy(signature, siglen, buffer, 1, siglen);
		BigInteger s = new BigInteger(buffer);
		ASN1EncodableVector fields = new ASN1EncodableVector();
		fields.add(new ASN1Integer(r));
		fields.add(new ASN1Integer(s));
		DERSequence seq = new DERSequence(fields);
		byte[] result = seq.getEncoded("DER");
		return result;
	}

	@Override
	protected void basicResetSecurityStateCard() {
		try {
			// Root is selected first, then the application directory if a path is set; with a null
			// path only the root is selected.
			getFileSystem().selectRoot(false);
			if (getApplicationPath() != null) {
				getFileSystem().selectDf(getApplicationPath(), false);
			}
		} catch (CardApplicationException E) {
			// ignore error here
			Log.log(Level.WARNING, "failed to reset security state ("
					+ E.getMessage() + ")");
		}
	}

	@Override
    protected byte[] basicSign(byte[] input) throws CardApplicationException {
		// parseDigest turns the input into a digest whose algorithm name picks the reference for
		// the security environment below.
		IDigest digest = parseDigest(input);
		// set security environment
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(),
				getDigestAlgoRef(digest.getAlgorithmName()));
		// The hash goes to the card in its own PSO HASH command, so COMPUTE DIGITAL SIGNATURE
		// follows with null data.
		cmdPsoHashUpload(digest.getBytes());
		ResponseAPDU response = cmdPsoComputeDigitalSignature(null);
		byte[] result = response.getData();
		// Upper bound for a bare r and s value: a 256-bit key gives 2 * 32 = 64 bytes, so results
		// of up to 64 bytes are DER-wrapped and longer ones are returned as they are.
		int max = (2 * (getCardHolderCertificate().getKeyBitSize() / 8));
		if (result.length <= max) {
			try {
				result = asn1Wrap(result);
			} catch (IOException e) {
				// An IOException from encoding is rethrown as CardApplicationException.
				throw CardApplicationException.create(e);
			}
		}
		return result;
	}

	/**
	 * Maps digest names to the card's algorithm references; any other name, null included, gives
	 * -1, which is passed on to the MSE SET command unchanged.
	 */
	protected int getDigestAlgoRef(String algoName) {
		if ("SHA1".equals(algoName)) {
			return 0x14;
		}
		if ("SHA224".equals(algoName)) {
			return 0x34;
		}
		if ("SHA256".equals(algoName)) {
			return 0x44;
		}
		return -1;
	}

	@Override
    public String getEncryptionAlgorithmName() {
		return "ECDSA";
	}

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		return ENCRYPTION_ALGORITHMS_ECDSA;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return DIGEST_ALGORITHMS_SHA1;
	}

}
