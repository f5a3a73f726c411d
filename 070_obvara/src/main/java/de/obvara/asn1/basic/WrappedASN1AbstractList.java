/*
 * Mutable list of wrapped ASN.1 elements, backed by an ArrayList that may hold null slots. An
 * archetype supplies the encoding while nothing is stored and gives defaults for missing slots.
 * size is the larger of the stored count and getArchetypeSize. get fills a null or missing slot
 * from getArchetype and stores it, so reading can grow the list. Subclasses supply
 * createDEREncodable to build the container from encoded elements, plus the per-index archetypes.
 */
package de.obvara.asn1.basic;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;

public abstract class WrappedASN1AbstractList extends WrappedASN1Object {

	/**
	 * derEncodeObject returns this unchanged while no slot has been stored, not even by get.
	 */
	private ASN1Encodable archetype;

	private List objects = new ArrayList();

	public WrappedASN1AbstractList(ASN1Encodable archetype) {
		super();
		this.archetype = archetype;
	}

	/**
	 * Appends at size(), which counts archetype slots too: with an archetype size of 3 and nothing
	 * stored, the first add lands at index 3.
	 */
	public void add(WrappedASN1Object derObject) {
		set(size(), derObject);
	}

	public void add(WrappedASN1Object derObject, int tagNo, boolean explicit) {
		WrappedASN1TaggedObject taggedDerObject = tag(derObject, tagNo,
				explicit);
		set(size(), taggedDerObject);
	}

	protected abstract ASN1Encodable createDEREncodable(ASN1Encodable[] encodables);

	/**
	 * Null slots are skipped, so the encoded container can hold fewer elements than size();
	 * calling get first fills empty slots from the archetype.
	 */
	@Override
	public ASN1Encodable derEncodeObject() {
		if (objects.isEmpty()) {
			return derGetArchetype();
		}
		int size = size();
		List elements = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			WrappedASN1Object derObject = get(i);
			if (derObject != null) {
				elements.add(derObject.derEncodeObject());
			}
		}
		return createDEREncodable((ASN1Encodable[]) elements
				.toArray(new ASN1Encodable[elements.size()]));
	}

	protected ASN1Encodable derGetArchetype() {
		return archetype;
	}

	protected abstract ASN1Encodable derGetArchetype(int index);

	/**
	 * Pads with nulls until index size exists, so target.size() ends at least size + 1; from 2
	 * elements with size 4 it adds three nulls.
	 */
	private void ensureSize(List target, int size) {
		int tsize = target.size();
		for (int i = tsize; i <= size; i++) {
			target.add(null);
		}
	}

	/**
	 * A stored null counts as missing; when the archetype is null too, the slot stays empty and
	 * null is returned.
	 */
	public WrappedASN1Object get(int index) {
		if (index < objects.size()) {
			WrappedASN1Object value = (WrappedASN1Object) objects.get(index);
			if (value != null) {
				return value;
			}
		}
		WrappedASN1Object object = getArchetype(index);
		if (object != null) {
			set(index, object);
		}
		return object;
	}

	protected WrappedASN1Object getArchetype(int index) {
		return WrappedASN1Object.create(derGetArchetype(index));
	}

	protected abstract int getArchetypeSize();

	public WrappedASN1Object getNextNotTagged(int index) {
		for (int i = index; i < size(); i++) {
			WrappedASN1Object object = get(i);
			if ((object != null) && !object.isTagged()) {
				return object;
			}
		}
		return null;
	}

	public WrappedASN1Object getNextTagged(int index, int tagNo) {
		for (int i = index; i < size(); i++) {
			WrappedASN1Object object = get(i);
			if ((object != null) && object.isTagged()) {
				WrappedASN1TaggedObject taggedObject = (WrappedASN1TaggedObject) object;
				if (taggedObject.getTagNo() == tagNo) {
					return taggedObject.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * An index at or past the end appends at size() instead of at index.
	 */
	public void insert(int index, WrappedASN1Object derObject) {
		if (index >= size()) {
			add(derObject);
		} else {
			// grow by one slot, then shift the tail to the right
			int size = size();
			ensureSize(objects, size);
			// Walking down from the end moves each element before its slot is overwritten.
			for (int i = size - 1; i >= index; i--) {
				Object object = objects.get(i);
				objects.set(i + 1, object);
			}
			objects.set(index, derObject);
		}
	}

	public void insert(int index, WrappedASN1Object derObject, int tagNo,
			boolean explicit) {
		WrappedASN1TaggedObject taggedDerObject = tag(derObject, tagNo,
				explicit);
		insert(index, taggedDerObject);
	}

	public void set(int index, WrappedASN1Object derObject) {
		ensureSize(objects, index);
		objects.set(index, derObject);
	}

	public void set(int index, WrappedASN1Object derObject, int tagNo,
			boolean explicit) {
		WrappedASN1TaggedObject taggedDerObject = tag(derObject, tagNo,
				explicit);
		set(index, taggedDerObject);
	}

	/**
	 * Unset archetype slots count, so an empty list whose archetype size is 2 reports 2.
	 */
	public int size() {
		return Math.max(objects.size(), getArchetypeSize());
	}

	/**
	 * Calls get for every index, so it also fills slots from the archetype; element texts are
	 * joined without separators.
	 */
	@Override
	public String stringValue() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[");
		for (int i = 0; i < size(); i++) {
			buffer.append(get(i).stringValue());
		}
		buffer.append("]");
		return buffer.toString();
	}

}
