/*
 * Holds a PDF array as a list of stored elements, each either a direct object or a reference. The
 * public accessors dereference before returning, while the basic accessors hand back the stored
 * form. Each public mutator calls willChange before touching the list and passes new elements
 * through prepare, inherited from the container base. The copies and create(float[]) fill their
 * fresh arrays through basicAdd, so building them announces no change.
 */
package de.obvara.pdf.cos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A PDF array. Accessors dereference; the basic accessors give references as stored.
 */
public class COSArray extends COSCompositeObject implements Iterable<COSObject> {

	static public COSArray create() {
		// The 8 is only the list's initial capacity; the new array is empty.
		return new COSArray(8);
	}

	static public COSArray create(int size) {
		return new COSArray(size);
	}

	static public COSArray create(float[] values) {
		// Each float becomes a COSFixed, so {0, 0, 612, 792} yields a four-element array of fixed
		// numbers.
		COSArray result = new COSArray(values.length);
		for (float value : values) {
			result.basicAdd(COSFixed.create(value));
		}
		return result;
	}

	private final List<COSDocumentElement> objects;

	protected COSArray(int size) {
		// ArrayList rejects a negative capacity, so create(-1) gives an empty array with capacity
		// 0 instead of throwing.
		objects = new ArrayList<>(Math.max(size, 0));
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromArray(this);
	}

	public COSArray add(COSDocumentElement element) {
		willChange();
		basicAdd(element);
		return this;
	}

	public COSArray add(int index, COSDocumentElement element) {
		willChange();
		// The index may range from 0 to size(); outside that, the list throws after willChange has
		// already run.
		objects.add(index, prepare(element));
		return this;
	}

	@Override
	public COSArray asArray() {
		return this;
	}

	protected void basicAdd(COSDocumentElement element) {
		objects.add(prepare(element));
	}

	public COSDocumentElement basicGet(int index) {
		// Out of range gives null here, whereas get gives COSNull.NULL.
		if (index < 0 || index >= objects.size()) {
			return null;
		}
		return objects.get(index);
	}

	public Iterator<COSDocumentElement> basicIterator() {
		return objects.iterator();
	}

	public void clear() {
		willChange();
		objects.clear();
	}

	@Override
	public COSObject copyDeep(Map<COSIndirectObject, COSIndirectObject> copied) {
		COSArray result = new COSArray(objects.size());
		for (COSDocumentElement element : objects) {
			result.basicAdd(COSTools.copyDeep(element, copied));
		}
		return result;
	}

	@Override
	public COSObject copyShallow() {
		COSArray result = new COSArray(objects.size());
		for (COSDocumentElement element : objects) {
			// References are kept as they are, so both arrays share the same indirect objects;
			// only direct elements get their own shallow copy.
			result.basicAdd(element.isReference() ? element : ((COSObject) element).copyShallow());
		}
		return result;
	}

	/**
	 * The element at index, dereferenced; {@link COSNull#NULL} out of range.
	 */
	public COSObject get(int index) {
		if (index < 0 || index >= objects.size()) {
			return COSNull.NULL;
		}
		return objects.get(index).dereference();
	}

	public int indexOf(COSObject object) {
		for (int i = 0; i < objects.size(); i++) {
			// The comparison is by identity after dereferencing, so a reference matches its
			// target, but an equal yet distinct object does not match.
			if (objects.get(i).dereference() == object) {
				return i;
			}
		}
		return -1;
	}

	public Iterator<COSObject> iterator() {
		final Iterator<COSDocumentElement> it = objects.iterator();
		// This iterator does not override remove, so the default Iterator.remove throws
		// UnsupportedOperationException.
		return new Iterator<COSObject>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public COSObject next() {
				return it.next().dereference();
			}
		};
	}

	public COSObject remove(COSObject object) {
		int index = indexOf(object);
		// An element that is not found yields null, not COSNull.NULL, and no change is announced.
		if (index < 0) {
			return null;
		}
		return remove(index);
	}

	public COSObject remove(int index) {
		willChange();
		return objects.remove(index).dereference();
	}

	public COSObject set(int index, COSDocumentElement element) {
		willChange();
		// Gives the replaced element, dereferenced; an index outside 0 to size()-1 throws after
		// willChange.
		return objects.set(index, prepare(element)).dereference();
	}

	public int size() {
		return objects.size();
	}

	@Override
	public String toString() {
		return objects.toString();
	}
}
