/*
 * Holds any WrappedASN1Object unchanged; its factory accepts every kind because the constructor
 * takes the base type, and createTyped only narrows the result.
 */
package de.obvara.asn1.basic;

public class ASN1PlaceHolder extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {

		public Factory() {
			super(ASN1PlaceHolder.class);
		}

		public ASN1PlaceHolder createTyped(WrappedASN1Object derObject) {
			return (ASN1PlaceHolder) create(derObject);
		}
	}

	static public final ASN1PlaceHolder.Factory FACTORY = new ASN1PlaceHolder.Factory();

	public ASN1PlaceHolder(WrappedASN1Object value) {
		super(value);
	}

}
