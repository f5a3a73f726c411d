package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * How an icon block and a text block share a box: on top of each other (overlay), side by side
 * (horizontal) or one above the other (vertical).
 */
public class EnumBlockLayout extends EnumItem {

	public static final EnumMeta<EnumBlockLayout> META = getMeta(EnumBlockLayout.class);

	public static final EnumBlockLayout OVERLAY = new EnumBlockLayout("overlay", false, false);

	public static final EnumBlockLayout ICON_LEFT_OF_TEXT = new EnumBlockLayout("iconLeftOfText",
			true, false);

	public static final EnumBlockLayout TEXT_LEFT_OF_ICON = new EnumBlockLayout("textLeftOfIcon",
			true, false);

	public static final EnumBlockLayout ICON_ABOVE_TEXT = new EnumBlockLayout("iconAboveText",
			false, true);

	public static final EnumBlockLayout TEXT_ABOVE_ICON = new EnumBlockLayout("textAboveIcon",
			false, true);

	static {
		OVERLAY.setDefault();
	}

	private final boolean horizontal;

	private final boolean vertical;

	protected EnumBlockLayout(String id, boolean horizontal, boolean vertical) {
		super(id);
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public boolean isVertical() {
		return vertical;
	}
}
