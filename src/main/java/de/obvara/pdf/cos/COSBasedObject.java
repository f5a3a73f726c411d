/*
 * Wraps one COS object and reads and writes the entries of its dictionary, which for a stream is
 * the stream's own dictionary. The constructor registers the wrapper on the object through
 * setWrapper, which is how factories such as COSCatalog.createFromCos find an existing wrapper.
 * The typed getters return the given default when a field is missing or holds another type. The
 * typed setters build a fresh COS value, and a null value removes the field. A separate attribute
 * map holds arbitrary keys and values alongside the object, without touching the PDF data.
 */
package de.obvara.pdf.cos;

import java.util.HashMap;
import java.util.Map;

/**
 * A higher level object built on a COS object (normally a dictionary).
 */
abstract public class COSBasedObject {

	private final COSObject object;

	/**
	 * Stays null until the first setAttribute, and every access is synchronized on this wrapper.
	 */
	private Map<Object, Object> attributes;

	protected COSBasedObject(COSObject object) {
		this.object = object;
		// A null object is accepted here and is simply not linked to a wrapper.
		if (object != null) {
			object.setWrapper(this);
		}
	}

	public COSArray cosGetArray() {
		return object.asArray();
	}

	public COSDictionary cosGetDict() {
		COSObject o = object;
		// A stream keeps its entries in its dictionary, so the field accessors work on that
		// dictionary.
		if (o.asStream() != null) {
			return o.asStream().getDict();
		}
		return o.asDictionary();
	}

	public COSDocument cosGetDoc() {
		return object.getDoc();
	}

	/**
	 * The value of a field of the dictionary, dereferenced; {@link COSNull#NULL} if absent.
	 */
	public COSObject cosGetField(COSName name) {
		COSDictionary dict = cosGetDict();
		// Without a dictionary, every field reads as absent.
		if (dict == null) {
			return COSNull.NULL;
		}
		return dict.get(name);
	}

	public COSObject cosGetObject() {
		return object;
	}

	public COSStream cosGetStream() {
		return object.asStream();
	}

	public boolean cosHasField(COSName name) {
		COSDictionary dict = cosGetDict();
		return dict != null && dict.containsKey(name);
	}

	public COSObject cosRemoveField(COSName name) {
		// Unlike cosGetField, this does not check for a missing dictionary before using it.
		return cosGetDict().remove(name);
	}

	/**
	 * Set a field; null removes it.
	 * 
	 * @return The previous value, or null.
	 */
	public COSObject cosSetField(COSName name, COSDocumentElement value) {
		return cosGetDict().put(name, value);
	}

	public synchronized Object getAttribute(Object key) {
		return attributes == null ? null : attributes.get(key);
	}

	public boolean getFieldBoolean(COSName name, boolean defaultValue) {
		COSObject value = cosGetField(name);
		// A missing field arrives as COSNull.NULL, which is not a COSBoolean, so it gives the
		// default.
		return value instanceof COSBoolean ? ((COSBoolean) value).booleanValue() : defaultValue;
	}

	public float getFieldFixed(COSName name, float defaultValue) {
		COSObject value = cosGetField(name);
		// Any COSNumber is accepted, so an integer 3 reads as 3.0f.
		return value instanceof COSNumber ? ((COSNumber) value).floatValue() : defaultValue;
	}

	public int getFieldInt(COSName name, int defaultValue) {
		COSObject value = cosGetField(name);
		return value instanceof COSNumber ? ((COSNumber) value).intValue() : defaultValue;
	}

	public String getFieldString(COSName name, String defaultValue) {
		COSObject value = cosGetField(name);
		// A name is accepted as well as a string, each read through its stringValue; any other
		// type gives the default.
		if (value instanceof COSString) {
			return ((COSString) value).stringValue();
		}
		if (value instanceof COSName) {
			return ((COSName) value).stringValue();
		}
		return defaultValue;
	}

	public synchronized Object removeAttribute(Object key) {
		return attributes == null ? null : attributes.remove(key);
	}

	public synchronized Object setAttribute(Object key, Object value) {
		if (attributes == null) {
			attributes = new HashMap<>();
		}
		return attributes.put(key, value);
	}

	public void setFieldBoolean(COSName name, boolean value) {
		cosSetField(name, COSBoolean.create(value));
	}

	public void setFieldFixed(COSName name, float value) {
		cosSetField(name, COSFixed.create(value));
	}

	public void setFieldInt(COSName name, int value) {
		cosSetField(name, COSInteger.create(value));
	}

	public void setFieldName(COSName name, String value) {
		// A null value passes null on, and the dictionary's put then removes the key.
		cosSetField(name, value == null ? null : COSName.create(value));
	}

	public void setFieldString(COSName name, String value) {
		cosSetField(name, value == null ? null : COSString.create(value));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + object;
	}
}
