package de.obvara.tools.enumeration;

import de.obvara.tools.message.IMessage;

/**
 * An item of a typed enumeration: an id, a label and the class's {@link EnumMeta}, which keeps
 * the items in creation order. Each constructor registers the new item with the meta of its
 * class, so the constants declared in a subclass are its items.
 * <p>
 * Items are compared by identity; the id is the name they are looked up by.
 */
public class EnumItem {

	/**
	 * The meta of <code>clazz</code>, created on first request. Items may be created before
	 * the subclass asks for its meta; they are in it anyway.
	 */
	static public <T extends EnumItem> EnumMeta<T> getMeta(Class<T> clazz) {
		return EnumMeta.forClass(clazz);
	}

	private final String id;

	private final Object label;

	public EnumItem(String id) {
		this(id, (Object) null);
	}

	public EnumItem(String id, IMessage label) {
		this(id, (Object) label);
	}

	public EnumItem(String id, String label) {
		this(id, (Object) label);
	}

	private EnumItem(String id, Object label) {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null");
		}
		this.id = id;
		this.label = label;
		basicGetMeta().register(this);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private EnumMeta<EnumItem> basicGetMeta() {
		return (EnumMeta) EnumMeta.forClass(getClass());
	}

	public String getId() {
		return id;
	}

	/**
	 * The label given on creation; an item without one shows its id.
	 */
	public String getLabel() {
		if (label instanceof IMessage) {
			return ((IMessage) label).getString();
		}
		if (label != null) {
			return (String) label;
		}
		return id;
	}

	/**
	 * The meta this item is registered with.
	 */
	public EnumMeta<? extends EnumItem> getMeta() {
		return basicGetMeta();
	}

	public boolean isDefault() {
		return basicGetMeta().getDefault() == this;
	}

	/**
	 * Make this item the one {@link EnumMeta#getDefault()} returns.
	 */
	public void setDefault() {
		basicGetMeta().setDefault(this);
	}

	@Override
	public String toString() {
		return getId();
	}
}
