package de.obvara.security.smartcard.pkcs15;

import org.bouncycastle.asn1.ASN1Object;

/**
 * An object defining some attributes shared by all data objects.
 * 
 */
public class CommonDataObjectAttributes extends ASN1SequenceBasedObject {

	static class Factory extends ASN1SequenceBasedObject.Factory {
		@SuppressWarnings("rawtypes")
		protected Factory(Class instanceClass) {
			super(instanceClass);
		}

	}

	/**
	 * The declaring class of the nested Factory is this class, so the factory creates
	 * CommonDataObjectAttributes.
	 */
	public final static Factory FACTORY = new Factory(
			CommonDataObjectAttributes.Factory.class.getDeclaringClass());

	public CommonDataObjectAttributes(ASN1Object baseObject) {
		super(baseObject);
	}

}
