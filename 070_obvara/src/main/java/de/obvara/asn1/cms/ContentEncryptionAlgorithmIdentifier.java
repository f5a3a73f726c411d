/*
 * An AlgorithmIdentifier subtype with its own factory, so callers that read a content-encryption
 * algorithm get this type back. The string constructor passes the id to AlgorithmIdentifier, and
 * the sequence constructor wraps an already parsed structure.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;

public class ContentEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {

	public static final ContentEncryptionAlgorithmIdentifier.Factory FACTORY = new ContentEncryptionAlgorithmIdentifier.Factory();

	public static class Factory extends ASN1Based.Factory<ContentEncryptionAlgorithmIdentifier> {

		public Factory() {
			super(ContentEncryptionAlgorithmIdentifier.class);
		}

		public ContentEncryptionAlgorithmIdentifier createTyped(WrappedASN1Object defaultObject) {
			// Only casts the result of the inherited create; it adds no checks of its own.
			return (ContentEncryptionAlgorithmIdentifier) create(defaultObject);
		}

	}

	public ContentEncryptionAlgorithmIdentifier(String id) {
		super(id);
	}

	public ContentEncryptionAlgorithmIdentifier(WrappedASN1Sequence seq) {
		super(seq);
	}

}
