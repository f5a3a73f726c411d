package de.obvara.asn1.basic;

import org.bouncycastle.asn1.DEREncodable;

/**
 * Base for wrappers that hold exactly one DER object. derEncodeObject returns that object itself,
 * so derSetObject decides what is encoded next.
 */
public abstract class WrappedASN1Primitive extends WrappedASN1Object {

	private DEREncodable object;

	/**
	 * Constructor.
	 * 
	 * @param derObject
	 */
	public WrappedASN1Primitive(DEREncodable derObject) {
		// The object is stored as given; null is not rejected here.
		object = derObject;
	}

	@Override
	public DEREncodable derEncodeObject() {
		return object;
	}

	/**
	 * Access method to the contained object.
	 */
	protected DEREncodable derGetObject() {
		return object;
	}

	/**
	 * Access method to set the contained value.
	 * <p>
	 * 
	 * @param derObject
	 */
	protected void derSetObject(DEREncodable derObject) {
		this.object = derObject;
	}

	@Override
	public boolean isPrimitive() {
		return true;
	}

	@Override
	public abstract String stringValue();

}
