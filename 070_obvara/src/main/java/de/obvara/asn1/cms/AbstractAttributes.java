/*
 * Keeps a list of attributes in one wrapped ASN.1 sequence, with each element being the wrapped
 * object of an Attribute. The Factory reshapes the input before the inherited creation runs. A
 * sequence whose first element is not itself a sequence is read as one bare attribute and put
 * inside a new one-element sequence. The accessors then work directly on that sequence, and every
 * read builds a fresh Attribute through Attribute.FACTORY.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;

abstract public class AbstractAttributes extends ASN1Based {

	public static abstract class Factory<T extends AbstractAttributes> extends ASN1Based.Factory<T> {

		public Factory(Class<T> clazz) {
			super(clazz);
		}

		@Override
		public T create(WrappedASN1Object defaultObject) {
			// Null input gives null and never reaches super.create.
			if (defaultObject == null) {
				return null;
			}

			WrappedASN1Object realObject = defaultObject;
			if (realObject.isSequence()) {
				WrappedASN1Sequence seq = (WrappedASN1Sequence) defaultObject;
				// For example, {OID, SET} starts with a non-sequence, so it becomes {{OID, SET}};
				// an empty sequence or {{...},{...}} is passed on unchanged.
				if (seq.size() > 0 && !seq.get(0).isSequence()) {
					// an "itemless" list of one attribute -> convert
					WrappedASN1Sequence tmp = new WrappedASN1Sequence();
					tmp.add(seq);
					realObject = tmp;
				}
			}

			return super.create(realObject);
		}

	}

	public AbstractAttributes() {
		this(new WrappedASN1Sequence());
	}

	public AbstractAttributes(WrappedASN1Sequence seq) {
		super(seq);
	}

	public void add(Attribute attribute) {
		asn1Sequence().add(attribute.getWrappedObject());
	}

	public Attribute get(int i) {
		return Attribute.FACTORY.createTyped(asn1Sequence().get(i));
	}

	/**
	 * A linear scan that builds each Attribute through get(i) and returns the first one whose type
	 * equals oid, or null when none matches.
	 */
	public Attribute get(String oid) {
		int size = size();
		for (int i = 0; i < size; i++) {
			Attribute attr = get(i);
			if (attr.getAttrType().equals(oid)) {
				return attr;
			}
		}
		return null;
	}

	public void insert(int i, Attribute attribute) {
		asn1Sequence().insert(i, attribute.getWrappedObject());
	}

	public void set(int i, Attribute attribute) {
		asn1Sequence().set(i, attribute.getWrappedObject());
	}

	public int size() {
		return asn1Sequence().size();
	}
}
