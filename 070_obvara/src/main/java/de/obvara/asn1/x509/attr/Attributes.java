package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper class to represent a sequence of "attributes".
 */
public class Attributes extends ASN1Based {

	/**
	 * The factory for creating {@link ASN1Based}s from
	 * {@link WrappedASN1Object}s of this concrete type.
	 */
	public static final Factory FACTORY = new Factory();

	/**
	 * The factory for instances of this class.
	 * 
	 */
	static public class Factory extends ASN1Based.Factory<Attributes> {

		public Factory() {
			super(Attributes.class);
		}

		public Attributes createTyped(WrappedASN1Object wrappedObject) {
			return (Attributes) create(wrappedObject);
		}
	}

	/**
	 * Create a new empty attribute collection.
	 * 
	 * 
	 * @see WrappedASN1Object
	 */
	public Attributes() {
		this(new WrappedASN1Sequence());
	}

	/**
	 * Create a {@link Attributes} instance from a
	 * {@link WrappedASN1Sequence} instance.
	 * 
	 * @param wrappedObject
	 *            The backing SEQUENCE
	 * 
	 * @see WrappedASN1Object
	 */
	public Attributes(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	/**
	 * Each call builds a new typed wrapper over the element at index.
	 */
	public Attribute get(int index) {
		return Attribute.FACTORY.createTyped(asn1Sequence().get(index));
	}

	public void set(int index, Attribute attribute) {
		asn1Sequence().set(index, attribute.getWrappedObject());
	}

	public void add(Attribute attribute) {
		asn1Sequence().add(attribute.getWrappedObject());
	}

	public void insert(int index, Attribute attribute) {
		asn1Sequence().insert(index, attribute.getWrappedObject());
	}

	/**
	 * Get the (first) attribute of a given type
	 * 
	 * @param type
	 * @return Attribute
	 */
	public Attribute get(String type) {
		// Linear scan that returns the first attribute whose type equals type, or null when none
		// matches, including for an empty collection.
		int count = asn1Sequence().size();
		for (int i = 0; i < count; i++) {
			Attribute attributeAt = get(i);
			if (attributeAt.getAttrType().equals(type)) {
				return attributeAt;
			}
		}
		return null;
	}

	/**
	 * Get all attributes of a given type
	 * 
	 * @param type
	 * @return array of attributes
	 */
	public Attribute[] getAll(String type) {
		// Never returns null: no match yields an empty array, and matches keep their sequence
		// order.
		List list = new ArrayList();
		int count = asn1Sequence().size();
		for (int i = 0; i < count; i++) {
			Attribute attributeAt = get(i);
			if (attributeAt.getAttrType().equals(type)) {
				list.add(attributeAt);
			}
		}
		return (Attribute[]) list.toArray(new Attribute[list.size()]);
	}

	/**
	 * Get all attributes
	 * 
	 * @return array of attributes
	 */
	public Attribute[] getAll() {
		// Same as getAll(type) without the filter; each element gets a fresh wrapper.
		List list = new ArrayList();
		int count = asn1Sequence().size();
		for (int i = 0; i < count; i++) {
			list.add(get(i));
		}
		return (Attribute[]) list.toArray(new Attribute[list.size()]);
	}

	public int size() {
		return asn1Sequence().size();
	}
}
