/*
 * Wraps an RFC 3161 message imprint as a two-element sequence: the hash algorithm at child index 0
 * and the hashed message at index 1, each read or replaced through the value holder.
 */
package de.obvara.asn1.rfc3161;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.DEROctetString;

/**
 * RFC 3161 MessageImprint: SEQUENCE { hashAlgorithm AlgorithmIdentifier, hashedMessage OCTET
 * STRING }.
 */
public class MessageImprint extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<MessageImprint> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public MessageImprint() {
		super();
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm) {
		getValueHolder().setChild(0, hashAlgorithm);
	}

	public void setHashedMessage(byte[] hashedMessage) {
		// The bytes are wrapped in a DER octet string before they replace the element at index 1.
		getValueHolder().setChild(1, new DEROctetString(hashedMessage));
	}
}
