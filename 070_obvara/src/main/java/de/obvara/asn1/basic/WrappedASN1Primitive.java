package de.obvara.asn1.basic;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Base for wrappers that hold exactly one DER object. derEncodeObject returns that object itself,
 * so derSetObject decides what is encoded next.
 */
public abstract class WrappedASN1Primitive extends WrappedASN1Object {

	private ASN1Encodable object;

	/**
	 * Constructor.
	 * 
	 * @param derObject
	 */
	public WrappedASN1Primitive(ASN1Encodable derObject) {
		// The object is stored as given; null is not rejected here.
		object = derObject;
	}

	@Override
	public ASN1Encodable derEncodeObject() {
		return object;
	}

	/**
	 * Access method to the contained object.
	 */
	protected ASN1Encodable derGetObject() {
		return object;
	}

	/**
	 * Access method to set the contained value.
	 * <p>
	 * 
	 * @param derObject
	 */
	protected void derSetObject(ASN1Encodable derObject) {
		this.object = derObject;
	}

	@Override
	public boolean isPrimitive() {
		return true;
	}

	@Override
	public abstract String stringValue();

}
