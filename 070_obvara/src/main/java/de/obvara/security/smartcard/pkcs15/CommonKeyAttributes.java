package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An object defining some attributes shared by all keys.
 * 
 */
public class CommonKeyAttributes extends ASN1SequenceBasedObject {

	/**
	 * Extends the base factory directly; the sequence factory adds no behaviour of its own.
	 */
	static class Factory extends ASN1BasedObject.Factory {
		@SuppressWarnings("rawtypes")
		protected Factory(Class instanceClass) {
			super(instanceClass);
		}
	}

	public final static Factory FACTORY = new Factory(
			CommonKeyAttributes.Factory.class.getDeclaringClass());

	/**
	 * initialized in {@link #initializeAfterCreation()}
	 * 
	 */
	private Identifier identifier;

	/**
	 * initialized in {@link #initializeAfterCreation()}
	 * 
	 */
	private KeyUsageFlags usage;

	public CommonKeyAttributes(ASN1Object baseObject) {
		super(baseObject);
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	/**
	 * The optional <code>keyReference</code> of this key.
	 */
	public int getKeyReference() {
		// The first integer at index 2, 3 or 4 is taken. For example, {id, usage, BOOLEAN, INTEGER
		// 3} gives 3; none gives -1.
		for (int i = 2; i < 5; i++) {
			ASN1Primitive object = getBaseObjectAt(i);
			if (object instanceof ASN1Integer) {
				return ((ASN1Integer) object).getValue().intValue();
			}
		}
		return -1;
	}

	public KeyUsageFlags getUsage() {
		return usage;
	}

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// Element 0 is the identifier and element 1 the usage flags.
			identifier = Identifier.FACTORY.create(getBaseObjectAt(0));
			usage = (KeyUsageFlags) KeyUsageFlags.FACTORY
					.create(getBaseObjectAt(1));
		} catch (ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}

	@Override
	protected String toStringSequence() {
		StringBuffer result = new StringBuffer();
		result.append(getIdentifier());
		result.append(";");
		result.append(getUsage());
		result.append(";");
		// Prints -1 when no key reference is present.
		result.append("KeyReference=" + getKeyReference());
		return result.toString();
	}

}
