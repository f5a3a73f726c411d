/*
 * Gives a recipient's key encryption algorithm its own type over the shared AlgorithmIdentifier
 * structure. An instance is built either from an identifier string or from an existing sequence.
 * The factory returns this subtype, which RecipientInfo uses to read position 2.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;

public class KeyEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {

	/**
	 * A factory for typed instances of {@link KeyEncryptionAlgorithmIdentifier}
	 * .
	 */
	public static final KeyEncryptionAlgorithmIdentifier.Factory FACTORY = new KeyEncryptionAlgorithmIdentifier.Factory();

	public KeyEncryptionAlgorithmIdentifier(String aOid) {
		super(aOid);
	}

	public KeyEncryptionAlgorithmIdentifier(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	/**
	 * A typed factory for the class {@link KeyEncryptionAlgorithmIdentifier}.
	 */
	public static class Factory extends ASN1Based.Factory<KeyEncryptionAlgorithmIdentifier> {
		public Factory() {
			super(KeyEncryptionAlgorithmIdentifier.class);
		}

		public KeyEncryptionAlgorithmIdentifier createTyped(WrappedASN1Object asn1Object) {
			return (KeyEncryptionAlgorithmIdentifier) create(asn1Object);
		}
	}
}
