/*
 * Three horizontal alignment items, ids "left", "center" and "right", looked up through META;
 * unlike EnumAlignment they carry no weight, and the static block calls setDefault on LEFT.
 */
package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Horizontal alignment: left, center or right.
 */
public class EnumHAlign extends EnumItem {

	public static final EnumMeta<EnumHAlign> META = getMeta(EnumHAlign.class);

	public static final EnumHAlign LEFT = new EnumHAlign("left");

	public static final EnumHAlign CENTER = new EnumHAlign("center");

	public static final EnumHAlign RIGHT = new EnumHAlign("right");

	static {
		LEFT.setDefault();
	}

	protected EnumHAlign(String id) {
		super(id);
	}
}
