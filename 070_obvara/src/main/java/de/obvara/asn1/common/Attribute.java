/*
 * Models an attribute as an ASN.1 sequence whose slot 0 is the type identifier and whose slot 1 is
 * a list of values. getOrCreateAttrValue creates the value list as a SET only when a value is
 * first added or set. Until then, getAttrValues and getAttrValue return null and size returns 0.
 * clearAttrValue nulls slot 1, so the next add or set starts a new empty set.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1AbstractList;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.basic.WrappedASN1Set;

import java.io.IOException;

public class Attribute extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(Attribute.class);
		}

		public Attribute createTyped(WrappedASN1Object asn1) {
			return (Attribute) create(asn1);
		}
	}

	public static final Factory FACTORY = new Factory();

	public Attribute(String attrType) {
		super(new WrappedASN1Sequence());
		setAttrType(attrType);
	}

	public Attribute(WrappedASN1Sequence asn1Sequence) {
		super(asn1Sequence);
	}

	public void addAttrValue(WrappedASN1Object value) {
		getOrCreateAttrValue().add(value);
	}

	public void clearAttrValue() {
		// With fewer than two entries there is no value slot to clear, so the method leaves the
		// sequence untouched.
		if (asn1Sequence().size() < 2) {
			return;
		}
		asn1Sequence().set(1, null);
	}

	public Attribute copy() throws IOException {
		// Wraps whatever the wrapped sequence's copy() returns in a new Attribute, so later edits
		// to the copy act on that returned object.
		return new Attribute((WrappedASN1Sequence) getWrappedObject().copy());
	}

	public String getAttrType() {
		if (asn1Sequence().get(0) != null) {
			return ((WrappedASN1Identifier) asn1Sequence().get(0)).getId();
		}
		return null;
	}

	public WrappedASN1Object getAttrValue(int index) {
		WrappedASN1AbstractList attrValues = getAttrValues();
		if (attrValues != null) {
			return attrValues.get(index);
		}
		return null;
	}

	public WrappedASN1AbstractList getAttrValues() {
		return (WrappedASN1AbstractList) asn1Sequence().get(1);
	}

	private WrappedASN1AbstractList getOrCreateAttrValue() {
		WrappedASN1AbstractList result = getAttrValues();
		if (result == null) {
			result = new WrappedASN1Set();
			asn1Sequence().set(1, result);
		}
		return result;
	}

	public void setAttrType(String id) {
		// Reuses an existing identifier by changing its id in place. Only an empty slot 0 gets a
		// new identifier object.
		if (asn1Sequence().get(0) != null) {
			((WrappedASN1Identifier) asn1Sequence().get(0)).setId(id);
			return;
		}
		asn1Sequence().set(0, new WrappedASN1Identifier(id));
	}

	public void setAttrValue(int index, WrappedASN1Object value) {
		getOrCreateAttrValue().set(index, value);
	}

	public int size() {
		WrappedASN1AbstractList attrValues = getAttrValues();
		if (attrValues != null) {
			return attrValues.size();
		}
		return 0;
	}

}
