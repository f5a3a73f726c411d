package de.obvara.pdf.cos;

/**
 * The base of all COS (PDF syntax level) objects.
 * <p>
 * An object is either direct, held by one container (a dictionary, array or stream), or
 * indirect, held by a {@link COSIndirectObject} that containers point to. Changes of an object
 * belonging to a document are announced to the document first (see {@link ICOSMonitor}) and
 * mark its indirect object for the next incremental write.
 */
abstract public class COSObject extends COSDocumentElement implements de.obvara.tools.attribute.IAttributeSupport {

	/** the container of a direct object */
	private COSObject container;

	/** the indirect object holding this one, if it is indirect */
	private COSIndirectObject indirectObject;

	/** the document of a root object that is neither indirect nor contained (the trailer) */
	private COSDocument rootDoc;

	/** values attached by users of this object (not part of the PDF) */
	private java.util.Map<Object, Object> attributes;

	/** the higher level objects (PD layer) wrapping this one, at most one per class */
	private java.util.List<Object> wrappers;

	protected COSObject() {
		super();
	}

	@Override
	protected void addContainer(COSObject newContainer) {
		if (indirectObject == null) {
			container = newContainer;
		}
	}

	public synchronized Object getAttribute(Object key) {
		return attributes == null ? null : attributes.get(key);
	}

	public synchronized Object removeAttribute(Object key) {
		return attributes == null ? null : attributes.remove(key);
	}

	public synchronized Object setAttribute(Object key, Object value) {
		if (attributes == null) {
			attributes = new java.util.HashMap<>();
		}
		return attributes.put(key, value);
	}

	public COSArray asArray() {
		return null;
	}

	public COSBoolean asBoolean() {
		return null;
	}

	public COSDictionary asDictionary() {
		return null;
	}

	public COSFixed asFixed() {
		return null;
	}

	public COSInteger asInteger() {
		return null;
	}

	public COSName asName() {
		return null;
	}

	public COSNumber asNumber() {
		return null;
	}

	public COSStream asStream() {
		return null;
	}

	public COSString asString() {
		return null;
	}

	/**
	 * Make this object indirect. It gets its object number when it is first written, or when
	 * it is added to a document explicitly.
	 */
	public COSObject beIndirect() {
		if (indirectObject == null) {
			indirectObject = new COSIndirectObject(this);
			container = null;
		}
		return this;
	}

	/**
	 * Java value of a primitive object (String, Number, Boolean, byte[]) or the object itself.
	 */
	public Object basicToJava() {
		return this;
	}

	@Override
	protected COSDocumentElement containable() {
		if (indirectObject != null) {
			return indirectObject;
		}
		return this;
	}

	/**
	 * A deep copy: containers are copied with copies of their direct and indirect children;
	 * references already copied are shared, so cycles are safe.
	 */
	public COSObject copyDeep() {
		return copyDeep(new java.util.IdentityHashMap<COSIndirectObject, COSIndirectObject>());
	}

	public COSObject copyDeep(java.util.Map<COSIndirectObject, COSIndirectObject> copied) {
		return copyShallow();
	}

	/**
	 * Copy this object if it is direct; an indirect object is returned itself.
	 */
	public COSObject copyOptional() {
		if (isIndirect()) {
			return this;
		}
		return copyShallow();
	}

	/**
	 * A new direct object of the same value; children of containers are shared, references
	 * kept.
	 */
	abstract public COSObject copyShallow();

	@Override
	public COSObject dereference() {
		return this;
	}

	public COSObject getContainer() {
		return container;
	}

	@Override
	public COSDocument getDoc() {
		if (indirectObject != null) {
			return indirectObject.getDoc();
		}
		if (container != null) {
			return container.getDoc();
		}
		return rootDoc;
	}

	/**
	 * The indirect object holding this object, or the one holding its outermost container.
	 */
	public COSIndirectObject getIndirectObject() {
		if (indirectObject != null) {
			return indirectObject;
		}
		if (container != null) {
			return container.getIndirectObject();
		}
		return null;
	}

	/**
	 * The higher level object last registered for this object, or null.
	 */
	public Object getWrapper() {
		return wrappers == null || wrappers.isEmpty() ? null : wrappers.get(wrappers.size() - 1);
	}

	/**
	 * The registered higher level object that is a type, or null.
	 */
	public <T> T getWrapper(Class<T> type) {
		if (wrappers != null) {
			for (int i = wrappers.size() - 1; i >= 0; i--) {
				if (type.isInstance(wrappers.get(i))) {
					return type.cast(wrappers.get(i));
				}
			}
		}
		return null;
	}

	/**
	 * Register a higher level object for this object (replacing one of the same class).
	 */
	public void setWrapper(Object wrapper) {
		if (wrappers == null) {
			wrappers = new java.util.ArrayList<>(2);
		}
		wrappers.removeIf(w -> w.getClass() == wrapper.getClass());
		wrappers.add(wrapper);
	}

	public boolean isIndirect() {
		return indirectObject != null;
	}

	public boolean isNull() {
		return false;
	}

	public boolean isNumber() {
		return false;
	}

	/**
	 * Primitive objects (numbers, names, strings, booleans, null) may be shared among containers.
	 */
	public boolean isPrimitive() {
		return false;
	}

	/**
	 * Make this object a root of doc (used for the trailer).
	 */
	public void basicSetDoc(COSDocument doc) {
		this.rootDoc = doc;
	}

	void setIndirectObject(COSIndirectObject indirectObject) {
		this.indirectObject = indirectObject;
	}

	/**
	 * Announce that this object will change: monitors of its document see it before the change,
	 * and its indirect object is marked dirty.
	 */
	protected void willChange(COSObject changed) {
		COSIndirectObject io = getIndirectObject();
		if (io != null) {
			io.setDirty(true);
		}
		COSDocument doc = getDoc();
		if (doc != null) {
			doc.willChange(changed);
		}
	}
}
