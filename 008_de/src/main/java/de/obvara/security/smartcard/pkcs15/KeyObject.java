/*
 * Base for key objects: once creation finishes, common key attributes are parsed from the class
 * attributes, and the identifier is read from them. Subclasses supply the type-specific attributes
 * through getKeyAttributes and may override isEC or isRSA, which are false here.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * A pkcs #15 KeyObject.
 * 
 */
abstract public class KeyObject extends Pkcs15Object {

	static class Factory<T extends KeyObject> extends Pkcs15Object.Factory<T> {
	}

	private CommonKeyAttributes commonKeyAttributes;

	protected ASN1ValueHolder baseGetKeyAttributes() {
		return baseGetTypeAttributes();
	}

	public CommonKeyAttributes getCommonKeyAttributes() {
		return commonKeyAttributes;
	}

	/**
	 * Needs initializeAfterCreate to have run; before that, getCommonKeyAttributes is null and
	 * this call throws NullPointerException.
	 */
	@Override
	public Identifier getIdentifier() {
		return getCommonKeyAttributes().getIdentifier();
	}

	abstract public ASN1Based getKeyAttributes();

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		commonKeyAttributes = CommonKeyAttributes.FACTORY
				.create(baseGetClassAttributes());
	}

	public boolean isEC() {
		return false;
	}

	public boolean isRSA() {
		return false;
	}

	/**
	 * Appends the common attributes first, then the subclass-specific key attributes.
	 */
	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		sb.append(getCommonKeyAttributes());
		sb.append(getKeyAttributes());
	}

}
