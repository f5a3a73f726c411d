package de.obvara.security.extension.common;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

/**
 * An X509 v3 extension describing a validity model.
 */
public class ValidityModel extends ASN1BasedObject {
	static public final Factory FACTORY = new Factory();

	static public class Factory extends de.obvara.asn1.basic.ASN1BasedObject.Factory {

		public Factory() {
			super(ValidityModel.class);
		}

		public ValidityModel createTyped(WrappedASN1Object asn1) {
			return (ValidityModel) create(asn1);
		}
	}

	/**
	 * Create an ASN1 wrapper to operate on this object.
	 * 
	 * @param asn1
	 *            The ASN1 object to wrap
	 */
	public ValidityModel(WrappedASN1Sequence asn1) {
		super(asn1);
	}

	/**
	 * The first sequence element must be the model identifier. Any other type fails the cast.
	 */
	public String getId() {
		return ((WrappedASN1Identifier) asn1Sequence().get(0)).getId();
	}

	/**
	 * The info element is optional. Returns null when the sequence holds only the identifier.
	 */
	public WrappedASN1Object getInfo() {
		if (asn1Sequence().size() > 1) {
			return ((WrappedASN1Object) asn1Sequence().get(1));
		}
		return null;
	}
}
