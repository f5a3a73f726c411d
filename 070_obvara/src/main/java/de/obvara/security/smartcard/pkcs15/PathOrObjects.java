package de.obvara.security.smartcard.pkcs15;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;

public class PathOrObjects extends ASN1BasedObject {

	static class Factory extends ASN1SequenceBasedObject.Factory {

		protected Factory(Class clazz) {
			super(clazz);
		}
	}

	public static final Factory FACTORY = new Factory(PathOrObjects.class);

	public PathOrObjects(ASN1Object delegate) {
		super(delegate);
	}

	/**
	 * Only a sequence base object is read as a Path; any other shape of the choice gives null.
	 */
	public Path getPath() {
		if (getBaseObject() instanceof ASN1Sequence) {
			return new Path((ASN1Sequence) getBaseObject());
		}
		return null;
	}

}
