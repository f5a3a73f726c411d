package de.obvara.security.smartcard.pkcs15;

import org.bouncycastle.asn1.ASN1Object;

/**
 * An {@link AuthenticationObject} based on biometric data such as finger prints
 * or irises.
 * 
 */
public class BiometricAuthenticationObject extends AuthenticationObject {

	/**
	 * A standard factory implementation for subclasses of
	 * {@link BiometricAuthenticationObject}
	 * 
	 */
	static class Factory extends AuthenticationObject.Factory {
		@SuppressWarnings("rawtypes")
		protected Factory(Class instanceClass) {
			super(instanceClass);
		}
	}

	/**
	 * The inherited selection sends every sequence to the PIN factory, so this factory yields no
	 * biometric object from a sequence.
	 */
	public final static Factory FACTORY = new Factory(
			BiometricAuthenticationObject.Factory.class.getDeclaringClass());

	public BiometricAuthenticationObject(ASN1Object baseObject) {
		super(baseObject);
	}
}
