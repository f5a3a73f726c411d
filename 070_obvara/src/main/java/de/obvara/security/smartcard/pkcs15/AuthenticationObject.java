package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Abstract base implementation of an authentication object.
 * 
 */
public abstract class AuthenticationObject extends Pkcs15Object {

	/**
	 * A standard factory implementation for subclasses of
	 * {@link AuthenticationObject}
	 * 
	 */
	static class Factory extends Pkcs15Object.Factory {
		@SuppressWarnings("rawtypes")
		protected Factory(Class instanceClass) {
			super(instanceClass);
		}

		/**
		 * Tagged input yields no object at all instead of being unwrapped.
		 */
		@Override
		protected ASN1BasedObject createFromTaggedObject(
				ASN1TaggedObject taggedObject) throws ObjectCreationException {
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected de.obvara.security.smartcard.pkcs15.ASN1BasedObject.Factory selectSubtypeFactory(
				ASN1Primitive derObject) throws ObjectCreationException {
			// Returning null makes create continue with this factory's own handling of the input.
			if (derObject == null) {
				return null;
			} 
			if (derObject instanceof ASN1Sequence) {
				// Every sequence becomes a PIN object. Any other type falls back to this factory.
				return PinAuthenticationObject.FACTORY;
			}
			return null;
		}
	}

	/**
	 * The declaring class of the nested Factory is AuthenticationObject.
	 */
	public final static Factory FACTORY = new Factory(AuthenticationObject.Factory.class.getDeclaringClass());

	/** initialized in {@link #initializeAfterCreation()} */
	private CommonAuthenticationObjectAttributes commonAuthenticationObjectAttributes;

	public AuthenticationObject(ASN1Object baseObject) {
		super(baseObject);
	}

	public CommonAuthenticationObjectAttributes getCommonAuthenticationObjectAttributes() {
		return commonAuthenticationObjectAttributes;
	}

	/**
	 * The unique identification of this object.
	 * 
	 */
	@Override
	public Identifier getIdentifier() {
		// Valid only after initializeAfterCreation; before that it throws NullPointerException.
		return getCommonAuthenticationObjectAttributes().getIdentifier();
	}

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// The attributes are parsed after the superclass has initialized. The checked creation
			// error is wrapped, because this method declares none.
			commonAuthenticationObjectAttributes = (CommonAuthenticationObjectAttributes) CommonAuthenticationObjectAttributes.FACTORY
					.create(baseGetClassAttributes());
		} catch (ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}

	public boolean isPin() {
		return false;
	}

	@Override
	protected String toStringSequence() {
		StringBuffer result = new StringBuffer();
		result.append(super.toStringSequence());
		// Appends "null" if called before initialization.
		result.append(getCommonAuthenticationObjectAttributes());
		return result.toString();
	}

}
