/*
 * Converts between digest objects and DER-encoded DigestInfo structures. decode parses the bytes
 * into a SEQUENCE, reads it as a DigestInfo, maps the algorithm OID to a name through OIDTools,
 * and asks the current DigestEnvironment to build a digest from that name and the stored value.
 * encode goes the other way: it maps the name to an OID, builds a DigestInfo and serializes it
 * through DERTools. The two protected helpers hold the ASN.1 work, so a subclass can change
 * parsing or layout without touching the name and OID mapping.
 */
package de.obvara.asn1.tools;

import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigestCodec;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ParsingException;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

public class DERDigestCodec implements IDigestCodec {

	@Override
	public IDigest decode(byte[] daiBytes) throws IOException {
		try {
			DigestInfo info = decodeDigestInfo(daiBytes);
			String algorithmName = OIDTools.getDigestAlgorithmName(info
					.getAlgorithmId().getAlgorithm().getId());
			byte[] digestValue = info.getDigest();
			IDigest digest = DigestEnvironment.get().createDigest(
					algorithmName, digestValue);
			return digest;
		} catch (ASN1ParsingException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	protected DigestInfo decodeDigestInfo(byte[] data) throws IOException {
		// readObject returns null when the stream holds no object, so empty input reaches the else
		// branch and the message reads "null".
		ASN1Primitive derobj = new ASN1InputStream(data).readObject();
		if (derobj instanceof ASN1Sequence) {
			return new DigestInfo((ASN1Sequence) derobj);
		} else {
			throw new IOException("Expected ASN1Sequence, but got a "
					+ (derobj == null ? "null" : derobj.getClass()));
		}
	}

	@Override
	public byte[] encode(IDigest digest) throws IOException {
		String algoOID = OIDTools.getDigestAlgorithmOID(digest
				.getAlgorithmName());
		try {
			AlgorithmIdentifier algoId = new AlgorithmIdentifier(new ASN1ObjectIdentifier(algoOID));
			return encodeDigestInfo(algoId, digest.getBytes());
		} catch (Exception e) {
			throw new IOException("invalid digest algorithm OID " + algoOID, e);
		}

	}

	protected byte[] encodeDigestInfo(AlgorithmIdentifier algoId,
			byte[] digestValue) throws IOException {
		/*
		 * if the original algorithm id had null params, create one with an
		 * explicit DERNull object.
		 */
		AlgorithmIdentifier realAlgoId = algoId;
		if (algoId.getParameters() == null)
			realAlgoId = new AlgorithmIdentifier(algoId.getAlgorithm(),
					DERNull.INSTANCE);
		// The digest value becomes the OCTET STRING of the DigestInfo, and DERTools.encode writes
		// the whole SEQUENCE in DER.
		DigestInfo info = new DigestInfo(realAlgoId, digestValue);
		return DERTools.encode(info);
	}

}
