package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;

/**
 * An object defining some attributes shared by all authentication objects.
 * 
 */
public class CommonAuthenticationObjectAttributes extends ASN1SequenceBasedObject {

	static class Factory extends ASN1SequenceBasedObject.Factory {
		@SuppressWarnings("rawtypes")
		protected Factory(Class instanceClass) {
			super(instanceClass);
		}

	}

	/**
	 * The declaring class of the nested Factory is this class, so the factory creates
	 * CommonAuthenticationObjectAttributes.
	 */
	public final static Factory FACTORY = new Factory(
			CommonAuthenticationObjectAttributes.Factory.class
					.getDeclaringClass());

	/** initialized in {@link #initializeAfterCreation()} */
	private Identifier identifier;

	public CommonAuthenticationObjectAttributes(ASN1Object baseObject) {
		super(baseObject);
	}

	/**
	 * The unique identification of this object.
	 * 
	 */
	public Identifier getIdentifier() {
		return identifier;
	}

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// Element 0 holds the identifier. An empty sequence passes null to the factory.
			identifier = Identifier.FACTORY.create(getBaseObjectAt(0));
		} catch (ObjectCreationException e) {
			// Wrapped as unchecked, because initializeAfterCreation declares no checked exception.
			throw new ComponentException("error initializing object", e);
		}
	}

	@Override
	protected String toStringSequence() {
		StringBuffer result = new StringBuffer();
		result.append(getIdentifier());
		return result.toString();
	}

}
