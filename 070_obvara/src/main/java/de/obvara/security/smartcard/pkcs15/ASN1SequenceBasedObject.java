/*
 * Wraps a parsed ASN.1 sequence and gives subclasses access to its elements by position or by tag
 * number, plus a size and a braced toString form. Every accessor reads the sequence held by the
 * superclass through getBaseSequence, so the base object must be an ASN1Sequence.
 */
package de.obvara.security.smartcard.pkcs15;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An {@link ASN1BasedObject} based on {@link ASN1Sequence}
 * 
 */
public abstract class ASN1SequenceBasedObject extends ASN1BasedObject {

	/**
	 * A standard factory implementation for subclasses of
	 * {@link ASN1SequenceBasedObject}
	 * 
	 */
	@SuppressWarnings("unchecked")
	static class Factory<T extends ASN1SequenceBasedObject> extends
			ASN1BasedObject.Factory<T> {

		@SuppressWarnings("rawtypes")
		protected Factory(Class instanceClass) {
			super(instanceClass);
		}
	}

	/**
	 * Factory.class.getDeclaringClass() is ASN1SequenceBasedObject itself, so this factory's
	 * instance class is this class.
	 */
	public final static Factory FACTORY = new Factory(ASN1SequenceBasedObject.Factory.class.getDeclaringClass());

	public ASN1SequenceBasedObject(ASN1Object baseObject) {
		super(baseObject);
	}

	/**
	 * An index at or past the end yields null instead of an exception; with three elements, index
	 * 3 gives null.
	 */
	protected ASN1Primitive getBaseObjectAt(int index) {
		if (index < getBaseSequence().size()) {
			return (ASN1Primitive) getBaseSequence().getObjectAt(index);
		}
		return null;
	}

	protected Integer getBaseObjectAtAsInteger(int index) {
		ASN1Integer derInteger = ASN1Integer.getInstance(getBaseObjectAt(index));
		// intValue keeps only the low 32 bits of the integer value.
		return (derInteger != null) ? Integer.valueOf(derInteger.getValue().intValue()) : null;
	}

	/**
	 * Returns the first element, in sequence order, whose tag number matches; the tag class is not
	 * compared, and no match yields null.
	 */
	protected ASN1TaggedObject getBaseObjectTagged(int tag) {
		for (Enumeration e = getBaseSequence().getObjects(); e.hasMoreElements();) {
			Object object = e.nextElement();
			if (object instanceof ASN1TaggedObject) {
				ASN1TaggedObject taggedObject = (ASN1TaggedObject) object;
				if (taggedObject.getTagNo() == tag) {
					return taggedObject;
				}
			}
		}
		return null;
	}

	protected ASN1Sequence getBaseSequence() {
		return (ASN1Sequence) getBaseObject();
	}

	public int size() {
		return getBaseSequence().size();
	}

	@Override
	protected String toStringContent() {
		StringBuffer result = new StringBuffer();
		result.append("{");
		result.append(toStringSequence());
		result.append("}");
		return result.toString();
	}

	protected String toStringSequence() {
		return "...";
	}

}
