/*
 * Holds the to-be-signed part of signature activation data and converts it to and from a DER
 * SEQUENCE with Bouncy Castle. getInstance reads the token, key id, hash algorithm and hash list
 * by position, and toASN1Primitive writes them in the same order, so an encoded value parses back
 * to equal fields. The hash list is copied on construction and on read.
 */
package de.obvara.security.device.pronext.client.dto;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * The to-be-signed part of the signature activation data:
 * 
 * <pre>
 * SadTbs ::= SEQUENCE {
 *   token          OCTET STRING,      -- the augmented IdP token
 *   keyId          UTF8String,        -- the signing key
 *   hashAlgorithm  AlgorithmIdentifier,
 *   hashes         SEQUENCE OF OCTET STRING }
 * </pre>
 */
public class SadTbs extends ASN1Object {

	public static SadTbs getInstance(Object object) {
		// An existing SadTbs is returned as is; any other object must be readable by
		// ASN1Sequence.getInstance.
		if (object instanceof SadTbs) {
			return (SadTbs) object;
		}
		ASN1Sequence sequence = ASN1Sequence.getInstance(object);
		List<byte[]> hashes = new ArrayList<>();
		// Element 3 is itself a sequence, and each of its octet strings becomes one hash, kept in
		// order.
		for (Object hash : ASN1Sequence.getInstance(sequence.getObjectAt(3))) {
			hashes.add(ASN1OctetString.getInstance(hash).getOctets());
		}
		// The fields are taken from fixed indexes 0 to 2, and any element after index 3 is
		// ignored.
		return new SadTbs(ASN1OctetString.getInstance(sequence.getObjectAt(0)).getOctets(),
				DERUTF8String.getInstance(sequence.getObjectAt(1)).getString(),
				AlgorithmIdentifier.getInstance(sequence.getObjectAt(2)), hashes);
	}

	private final AlgorithmIdentifier hashAlgorithm;

	private final List<byte[]> hashes;

	private final String keyId;

	private final byte[] token;

	public SadTbs(byte[] token, String keyId, AlgorithmIdentifier hashAlgorithm,
			List<byte[]> hashes) {
		this.token = token;
		this.keyId = keyId;
		this.hashAlgorithm = hashAlgorithm;
		// The list itself is copied, but the byte arrays in it are the caller's own.
		this.hashes = new ArrayList<>(hashes);
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}

	public List<byte[]> getHashes() {
		return new ArrayList<>(hashes);
	}

	public String getKeyId() {
		return keyId;
	}

	public byte[] getToken() {
		// Returns a clone, so changing the result leaves the stored token as it was.
		return token.clone();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector hashVector = new ASN1EncodableVector();
		// Each hash becomes one DER octet string in list order; an empty list gives an empty inner
		// SEQUENCE.
		for (byte[] hash : hashes) {
			hashVector.add(new DEROctetString(hash));
		}
		ASN1EncodableVector vector = new ASN1EncodableVector();
		// This order must match the indexes that getInstance reads.
		vector.add(new DEROctetString(token));
		vector.add(new DERUTF8String(keyId));
		vector.add(hashAlgorithm);
		vector.add(new DERSequence(hashVector));
		return new DERSequence(vector);
	}
}
