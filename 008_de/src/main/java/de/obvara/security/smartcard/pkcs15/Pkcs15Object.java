/*
 * Base for PKCS15 objects whose holder has common attributes at child 0 and class attributes at
 * child 1, with tagged variant parts reached from position 2. The common part is decoded once at
 * creation and cached. Subclasses build their own attribute objects in their initializeAfterCreate
 * after calling this one.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public abstract class Pkcs15Object extends ASN1Based {

	static public class Factory<T extends Pkcs15Object> extends ASN1Based.Factory<T> {
	}

	private CommonObjectAttributes commonObjectAttributes;

	protected ASN1ValueHolder baseGetClassAttributes() {
		return getValueHolder().getChild(1);
	}

	/**
	 * @return The variant part of the attributes.
	 * 
	 */
	protected ASN1ValueHolder baseGetSubClassAttributes() {
		return getValueHolder().getNextTaggedGetChild(2, 0, true);
	}

	/**
	 * @return The variant part of the attributes.
	 * 
	 */
	protected ASN1ValueHolder baseGetTypeAttributes() {
		return getValueHolder().getNextTaggedGetChild(2, 1, true);
	}

	public CommonObjectAttributes getCommonObjectAttributes() {
		return commonObjectAttributes;
	}

	/**
	 * @return The %Identifier of the object.
	 */
	abstract public Identifier getIdentifier();

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// This runs after the superclass setup, so the value holder is available. Until it runs,
		// getCommonObjectAttributes returns null.
		commonObjectAttributes = CommonObjectAttributes.FACTORY.create(getValueHolder().getChild(0));
	}

	@Override
	protected void toStringMembers(StringBuilder buffer, int indent) {
		super.toStringMembers(buffer, indent);
		// The cached common attributes are appended after the base members, so a null field prints
		// as "null".
		buffer.append(getCommonObjectAttributes());
	}

}
