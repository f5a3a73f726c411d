/*
 * Wraps an object value that is either direct, inside tag [0], or indirect, as a ReferencedValue.
 * initializeAfterCreation builds the indirect form for any untagged base object. getDirect parses
 * the tagged form on each call with a factory the caller supplies. At most one of the two forms is
 * present.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class ObjectValue extends ASN1BasedObject {

	static class Factory extends ASN1SequenceBasedObject.Factory {

		protected Factory(final Class theInstanceClass) {
			super(theInstanceClass);
		}
	}

	public static final Factory FACTORY = new Factory(ObjectValue.Factory.class
			.getDeclaringClass());

	private ReferencedValue indirect;

	public ObjectValue(final ASN1Object object) {
		super(object);
	}

	public ASN1BasedObject getDirect(final ASN1BasedObject.Factory factory)
			throws ObjectCreationException {
		// Returns null when the base object is untagged, which is the indirect case.
		if (getBaseObject() instanceof ASN1TaggedObject) {
			final ASN1TaggedObject taggedObject = (ASN1TaggedObject) getBaseObject();
			// A tag other than 0 yields null here, and initializeAfterCreation also sets no
			// indirect value for it.
			if (taggedObject.getTagNo() == 0) {
				// The caller's factory decides which type the inner object becomes.
				return factory.create(taggedObject.getObject());
			}
		}
		return null;
	}

	public ReferencedValue getIndirect() {
		return indirect;
	}

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// A tagged base object leaves indirect null.
			if (!(getBaseObject() instanceof ASN1TaggedObject)) {
				indirect = (ReferencedValue) ReferencedValue.FACTORY
						.create(getBaseObject());
			}
		} catch (final ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}
}
