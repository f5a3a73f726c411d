/*
 * Base for card objects held as a sequence of common attributes (0), class attributes (1),
 * optional subclass attributes (2, tagged 0) and type attributes (3, or 2 when tagged 1). Creation
 * must be followed by initializeAfterCreation, which builds the common attributes; subclasses call
 * it first and then decode their own parts.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObject;

public abstract class Pkcs15Object extends ASN1SequenceBasedObject {

	public static abstract class Factory extends ASN1SequenceBasedObject.Factory {

		protected Factory(Class baseClass) {
			super(baseClass);
		}
	}

	private CommonObjectAttributes commonObjectAttributes;

	public Pkcs15Object(ASN1Object delegate) {
		super(delegate);
	}

	protected DERObject baseGetClassAttributes() {
		return getBaseObjectAt(1);
	}

	/**
	 * The element at index 2 if it is tagged with 0, otherwise null.
	 */
	protected Object baseGetSubClassAttributes() {
		DERObject baseObject = getBaseObjectAt(2);
		if (baseObject instanceof ASN1TaggedObject
				&& ((ASN1TaggedObject) baseObject).getTagNo() == 0) {
			return baseObject;
		}
		return null;
	}

	/**
	 * The element at index 3 if present, otherwise the element at index 2 if
	 * it is tagged with 1, otherwise null.
	 */
	protected DERObject baseGetTypeAttributes() {
		// Example: with size 3 and element 2 tagged [1], element 2 is returned; with size 4
		// element 3 is returned whatever its tag.
		if (size() > 3) {
			return getBaseObjectAt(3);
		} else if (size() > 2) {
			DERObject baseObject = getBaseObjectAt(2);
			if (baseObject instanceof ASN1TaggedObject
					&& ((ASN1TaggedObject) baseObject).getTagNo() == 1) {
				return baseObject;
			}
		}
		return null;
	}

	/**
	 * Stays null until initializeAfterCreation has run.
	 */
	public CommonObjectAttributes getCommonObjectAttributes() {
		return commonObjectAttributes;
	}

	public abstract Identifier getIdentifier();

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		// A failure to decode position 0 is rethrown unchecked as ComponentException, so creation
		// fails instead of leaving the attributes null.
		try {
			commonObjectAttributes = (CommonObjectAttributes) CommonObjectAttributes.FACTORY
					.create(getBaseObjectAt(0));
		} catch (ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}

	@Override
	protected String toStringSequence() {
		StringBuffer sb = new StringBuffer();
		sb.append(getCommonObjectAttributes());
		return sb.toString();
	}

}
