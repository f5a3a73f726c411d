package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The size of an icon, with its edge length in pixels. SMALL is the default.
 */
public class EnumIconSize extends EnumItem {

	public static final EnumMeta<EnumIconSize> META = getMeta(EnumIconSize.class);

	public static final EnumIconSize SMALL = new EnumIconSize("small", 16);

	public static final EnumIconSize MEDIUM = new EnumIconSize("medium", 24);

	public static final EnumIconSize LARGE = new EnumIconSize("large", 32);

	public static final EnumIconSize XLARGE = new EnumIconSize("xlarge", 48);

	static {
		SMALL.setDefault();
	}

	private final int size;

	protected EnumIconSize(String id, int size) {
		super(id);
		this.size = size;
	}

	/**
	 * The edge length in pixels.
	 */
	public int getSize() {
		return size;
	}
}
