/*
 * Models an authentication object whose factory turns an ASN.1 value into a typed subclass, and
 * whose common attributes are parsed once the object tree exists. The factory returns null for
 * tagged values and hands sequences to PinAuthenticationObject.FACTORY. After creation,
 * initializeAfterCreate builds the CommonAuthenticationObjectAttributes that getIdentifier and
 * toStringMembers then read.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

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
	static class Factory<T extends AuthenticationObject> extends Pkcs15Object.Factory<T> {

		@Override
		protected T basicCreate(ASN1Encodable encodable) throws ObjectCreationException {
			// This factory builds no object from a tagged value; untagged values go on to the
			// superclass.
			if (encodable.toASN1Primitive() instanceof ASN1TaggedObject) {
				return null;
			}
			return super.basicCreate(encodable);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected ASN1Based.Factory selectSubtypeFactory(
				ASN1Encodable derObject) throws ObjectCreationException {
			// Only a sequence selects a subtype factory; null and any other value give null.
			if (derObject == null) {
				return null;
			} 
			if (derObject.toASN1Primitive() instanceof ASN1Sequence) {
				return PinAuthenticationObject.FACTORY;
			}
			return null;
		}
	}

	public final static Factory<AuthenticationObject> FACTORY = new Factory<AuthenticationObject>();

	/** initialized in {@link #initializeAfterCreation()} */
	private CommonAuthenticationObjectAttributes commonAuthenticationObjectAttributes;

	public AuthenticationObject() {
		super();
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
		// Before initializeAfterCreate has run, the attributes field is null and this call throws
		// a NullPointerException.
		return getCommonAuthenticationObjectAttributes().getIdentifier();
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// The attributes are parsed after the superclass has initialized.
		commonAuthenticationObjectAttributes = CommonAuthenticationObjectAttributes.FACTORY
				.create(baseGetClassAttributes());
	}

	public boolean isPin() {
		return false;
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		// The attributes are appended after the superclass members, without using indent.
		super.toStringMembers(sb, indent);
		sb.append(getCommonAuthenticationObjectAttributes());
	}

}
