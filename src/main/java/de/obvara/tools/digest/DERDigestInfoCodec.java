/*
 * Converts between an IDigest and a DER DigestInfo. DigestEnvironment maps the algorithm name to
 * its OID and back. An unknown algorithm fails in both directions with an IOException.
 */
package de.obvara.tools.digest;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * The default {@link IDigestCodec}: a DER DigestInfo, the algorithm identifier (with explicit NULL
 * parameters) followed by the value as OCTET STRING.
 */
class DERDigestInfoCodec implements IDigestCodec {

	@Override
	public IDigest decode(byte[] encoded) throws IOException {
		if (encoded == null) {
			throw new IOException("no DigestInfo");
		}
		DigestInfo info;
		try {
			ASN1Primitive primitive = ASN1Primitive.fromByteArray(encoded);
			info = DigestInfo.getInstance(primitive);
		} catch (IllegalArgumentException | IllegalStateException | ClassCastException e) {
			throw new IOException("not a DigestInfo: " + e.getMessage(), e);
		}
		String oid = info.getAlgorithmId().getAlgorithm().getId();
		// Gives the canonical name, so OID 2.16.840.1.101.3.4.2.1 decodes to "SHA-256".
		String name = DigestEnvironment.lookupName(oid);
		if (name == null) {
			throw new IOException("unknown digest algorithm " + oid);
		}
		return new Digest(name, info.getDigest());
	}

	@Override
	public byte[] encode(IDigest digest) throws IOException {
		// Accepts a name, alias or OID: "sha256" normalizes to "SHA256", resolves to "SHA-256" and
		// then to its OID.
		String oid = DigestEnvironment.lookupOID(digest.getAlgorithmName());
		if (oid == null) {
			throw new IOException("unknown digest algorithm " + digest.getAlgorithmName());
		}
		AlgorithmIdentifier algId = new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid),
				DERNull.INSTANCE);
		return new DigestInfo(algId, digest.getBytes()).getEncoded("DER");
	}
}
