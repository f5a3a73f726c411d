/*
 * Stores PDF dictionary entries in a LinkedHashMap, so keys iterate in insertion order and
 * replacing a key keeps its place. Values are stored in the form prepare returns. get, iterator
 * and entryIterator dereference, while basicGet and basicIterator give the stored elements. put
 * and remove call willChange first; basicPut skips it and is used to fill the fresh copies.
 */
package de.obvara.pdf.cos;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A PDF dictionary, keeping the order of its keys. {@link #get(COSName)} dereferences and gives
 * {@link COSNull#NULL} for a missing key.
 */
public class COSDictionary extends COSCompositeObject implements Iterable<COSObject> {

	/**
	 * A key and its dereferenced value.
	 */
	static public class Entry implements Map.Entry<COSName, COSObject> {

		private final COSName key;

		private final COSObject value;

		protected Entry(COSName key, COSObject value) {
			this.key = key;
			this.value = value;
		}

		public COSName getKey() {
			return key;
		}

		public COSObject getValue() {
			return value;
		}

		public COSObject setValue(COSObject value) {
			// Each entry is built afresh in entryIterator, so a change to it could not reach the
			// map anyway.
			throw new UnsupportedOperationException("entries are read only");
		}
	}

	static public COSDictionary create() {
		return new COSDictionary();
	}

	private final Map<COSName, COSDocumentElement> objects = new LinkedHashMap<>();

	protected COSDictionary() {
		super();
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromDictionary(this);
	}

	@Override
	public COSDictionary asDictionary() {
		return this;
	}

	public COSDocumentElement basicGet(COSName key) {
		// A missing key gives null here, whereas get gives COSNull.NULL.
		return objects.get(key);
	}

	/**
	 * The stored values (references not dereferenced).
	 */
	public Iterator<COSDocumentElement> basicIterator() {
		return objects.values().iterator();
	}

	protected void basicPut(COSName key, COSDocumentElement element) {
		// No change is announced, which suits filling a dictionary that nobody else sees yet.
		objects.put(key, prepare(element));
	}

	public void clear() {
		// A change is announced even when the dictionary is already empty.
		willChange();
		objects.clear();
	}

	public boolean containsKey(COSName key) {
		return objects.containsKey(key);
	}

	@Override
	public COSObject copyDeep(Map<COSIndirectObject, COSIndirectObject> copied) {
		COSDictionary result = new COSDictionary();
		for (Map.Entry<COSName, COSDocumentElement> entry : objects.entrySet()) {
			result.basicPut(entry.getKey(), COSTools.copyDeep(entry.getValue(), copied));
		}
		return result;
	}

	@Override
	public COSObject copyShallow() {
		COSDictionary result = new COSDictionary();
		copyEntriesShallow(result);
		return result;
	}

	protected void copyEntriesShallow(COSDictionary result) {
		for (Map.Entry<COSName, COSDocumentElement> entry : objects.entrySet()) {
			COSDocumentElement value = entry.getValue();
			// References are kept, so the indirect objects are shared; direct values get their own
			// shallow copy.
			result.basicPut(entry.getKey(), value.isReference() ? value : ((COSObject) value).copyShallow());
		}
	}

	/**
	 * Iterator over {@link Entry} (key and dereferenced value).
	 */
	public Iterator<Entry> entryIterator() {
		final Iterator<Map.Entry<COSName, COSDocumentElement>> it = objects.entrySet().iterator();
		return new Iterator<Entry>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Entry next() {
				Map.Entry<COSName, COSDocumentElement> e = it.next();
				// The value is dereferenced when next is called, so an Entry never shows a
				// reference.
				return new Entry(e.getKey(), e.getValue().dereference());
			}
		};
	}

	public COSObject get(COSName key) {
		COSDocumentElement element = objects.get(key);
		if (element == null) {
			// A missing key returns COSNull.NULL rather than null, so callers can test the type of
			// the result without a null check.
			return COSNull.NULL;
		}
		return element.dereference();
	}

	/**
	 * Iterator over the dereferenced values.
	 */
	@Override
	public Iterator<COSObject> iterator() {
		final Iterator<COSDocumentElement> it = objects.values().iterator();
		return new Iterator<COSObject>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public COSObject next() {
				return it.next().dereference();
			}
		};
	}

	public Set<COSName> keySet() {
		// This is the map's own key view, so it reflects later puts and removes.
		return objects.keySet();
	}

	/**
	 * Put value under key; a null value removes the key.
	 * 
	 * @return The previous value, dereferenced, or null.
	 */
	public COSObject put(COSName key, COSDocumentElement value) {
		if (value == null) {
			// A null value deletes the key, so put(key, null) returns the old value just as remove
			// does.
			return remove(key);
		}
		willChange();
		// The previous value comes back dereferenced; replacing a reference returns the object it
		// pointed to.
		COSDocumentElement old = objects.put(key, prepare(value));
		return old == null ? null : old.dereference();
	}

	public COSObject remove(COSName key) {
		// Removing an absent key returns null at once, without announcing a change.
		if (!objects.containsKey(key)) {
			return null;
		}
		willChange();
		COSDocumentElement old = objects.remove(key);
		return old == null ? null : old.dereference();
	}

	public int size() {
		return objects.size();
	}

	@Override
	public String toString() {
		return objects.toString();
	}
}
