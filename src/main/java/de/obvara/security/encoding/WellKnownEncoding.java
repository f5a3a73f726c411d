/*
 * Wraps a bare hash value in a DER-encoded DigestInfo whose algorithm is picked from the hash
 * length, and unwraps such a structure back to its digest octets.
 */
package de.obvara.security.encoding;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * A hash value encoded as DigestInfo (PKCS#1) with the well known hash algorithm of its length:
 * 20 bytes SHA-1, 28 SHA-224, 32 SHA-256, 48 SHA-384, 64 SHA-512.
 */
public class WellKnownEncoding extends AbstractEncoding {

	public static final String NAME = "WellKnown";

	@Override
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		try {
			// Only the digest octets are returned; the algorithm identifier inside is not checked
			// against the digest length.
			return DigestInfo.getInstance(bytes).getDigest();
		} catch (IllegalArgumentException e) {
			throw new IOException("not a DigestInfo", e);
		}
	}

	@Override
	protected byte[] basicEncode(byte[] bytes) throws IOException {
		AlgorithmIdentifier algorithm;
		// The length alone picks the algorithm: a 32-byte value is tagged SHA-256 whatever hash
		// produced it.
		switch (bytes.length) {
		case 20:
			algorithm = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
			break;
		case 28:
			algorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha224, DERNull.INSTANCE);
			break;
		case 32:
			algorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
			break;
		case 48:
			algorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha384, DERNull.INSTANCE);
			break;
		case 64:
			algorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha512, DERNull.INSTANCE);
			break;
		default:
			// Any other length, e.g. a 16-byte value, has no mapping and fails here.
			throw new IOException("no well known hash algorithm of length " + bytes.length);
		}
		// Parameters are an explicit NULL and the output uses DER, so equal hashes always encode
		// to identical bytes.
		return new DigestInfo(algorithm, bytes).getEncoded(ASN1Encoding.DER);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
