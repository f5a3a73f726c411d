/*
 * Base for values that may arrive tagged or untagged. getTagNo reports the tag number or -1. Every
 * typed accessor here is overridden to cast the result of WrappedASN1Object.untag rather than the
 * wrapped object itself. A subclass thus reads the inner value the same way in both cases.
 */
package de.obvara.asn1.basic;

public abstract class ASN1TagBasedChoice extends ASN1BasedObject {

	protected ASN1TagBasedChoice(WrappedASN1Object value) {
		super(value);
	}

	protected boolean isTagged() {
		return getWrappedObject().isTagged();
	}

	/**
	 * Returns -1 for an untagged value, so callers can tell the cases apart by the tag number
	 * alone.
	 */
	public int getTagNo() {
		if (getWrappedObject().isTagged()) {
			return ((WrappedASN1TaggedObject) getWrappedObject()).getTagNo();
		} else {
			return -1;
		}
	}

	public WrappedASN1Object getValue() {
		return WrappedASN1Object.untag(getWrappedObject());
	}

	@Override
	protected WrappedASN1Identifier asn1Identifier() {
		return (WrappedASN1Identifier) getValue();
	}

	@Override
	protected WrappedASN1Integer asn1Integer() {
		return (WrappedASN1Integer) getValue();
	}

	@Override
	protected WrappedASN1OctetString asn1OctetString() {
		return (WrappedASN1OctetString) getValue();
	}

	@Override
	protected WrappedASN1Primitive asn1Primitive() {
		return (WrappedASN1Primitive) getValue();
	}

	@Override
	protected WrappedASN1Sequence asn1Sequence() {
		return (WrappedASN1Sequence) getValue();
	}

	@Override
	protected WrappedASN1Set asn1Set() {
		return (WrappedASN1Set) getValue();
	}

	@Override
	protected WrappedASN1TaggedObject asn1TaggedObject() {
		return (WrappedASN1TaggedObject) getValue();
	}

}
