/*
 * Abstract base for key objects. After creation, it parses CommonKeyAttributes from the class
 * attributes and answers getIdentifier through them. Subclasses supply getKeyAttributes, built
 * from the type attributes available via baseGetKeyAttributes, and may override isEC and isRSA.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERObject;

abstract public class KeyObject extends Pkcs15Object {

	private CommonKeyAttributes commonKeyAttributes;

	public KeyObject(final ASN1Object object) {
		super(object);
	}

	protected DERObject baseGetKeyAttributes() {
		return baseGetTypeAttributes();
	}

	public CommonKeyAttributes getCommonKeyAttributes() {
		return commonKeyAttributes;
	}

	@Override
	public Identifier getIdentifier() {
		// Requires initializeAfterCreation to have run; before that commonKeyAttributes is null
		// and this throws NullPointerException.
		return getCommonKeyAttributes().getIdentifier();
	}

	abstract public ASN1BasedObject getKeyAttributes();

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			commonKeyAttributes = (CommonKeyAttributes) CommonKeyAttributes.FACTORY
					.create(baseGetClassAttributes());
		} catch (final ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}

	/**
	 * Defaults to false; subclasses return true for their own key type.
	 */
	public boolean isEC() {
		return false;
	}

	public boolean isRSA() {
		return false;
	}

	@Override
	protected String toStringSequence() {
		final StringBuffer buffer = new StringBuffer();
		// Output order is the inherited part, then the common key attributes, then the
		// type-specific attributes.
		buffer.append(super.toStringSequence());
		buffer.append(getCommonKeyAttributes());
		buffer.append(getKeyAttributes());
		return buffer.toString();
	}
}
