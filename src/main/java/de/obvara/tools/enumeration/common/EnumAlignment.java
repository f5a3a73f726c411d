package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.IArgs;

/**
 * An alignment along one axis: start, center or end, each with its weight in percent of the free
 * space put before the aligned object (0, 50, 100).
 */
public class EnumAlignment extends EnumItem {

	public static final EnumMeta<EnumAlignment> META = getMeta(EnumAlignment.class);

	public static final EnumAlignment START = new EnumAlignment("start", 0);

	public static final EnumAlignment CENTER = new EnumAlignment("center", 50);

	public static final EnumAlignment END = new EnumAlignment("end", 100);

	static {
		START.setDefault();
	}

	/**
	 * The alignment in argument <code>name</code>: an EnumAlignment, or its id; "left" and
	 * "top" read as START, "right" and "bottom" as END (case ignored). An absent or unknown
	 * value gives <code>defaultValue</code>.
	 */
	public static EnumAlignment createFromArgs(IArgs args, String name, EnumAlignment defaultValue) {
		Object value = args == null ? null : args.get(name);
		if (value instanceof EnumAlignment) {
			return (EnumAlignment) value;
		}
		if (value == null) {
			return defaultValue;
		}
		String text = String.valueOf(value).trim().toLowerCase();
		if (text.equals("left") || text.equals("top")) {
			return START;
		}
		if (text.equals("right") || text.equals("bottom")) {
			return END;
		}
		for (EnumAlignment item : META.getItems()) {
			if (item.getId().equals(text)) {
				return item;
			}
		}
		return defaultValue;
	}

	private final int weight;

	protected EnumAlignment(String id, int weight) {
		super(id);
		this.weight = weight;
	}

	/**
	 * The share of the free space before the object, in percent.
	 */
	public int getWeight() {
		return weight;
	}
}
