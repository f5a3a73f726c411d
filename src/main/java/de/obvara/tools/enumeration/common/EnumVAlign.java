/*
 * Three vertical alignment items, ids "top", "center" and "bottom", reached through META; only the
 * id tells them apart, and the static block calls setDefault on TOP.
 */
package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Vertical alignment: top, center or bottom.
 */
public class EnumVAlign extends EnumItem {

	public static final EnumMeta<EnumVAlign> META = getMeta(EnumVAlign.class);

	public static final EnumVAlign TOP = new EnumVAlign("top");

	public static final EnumVAlign CENTER = new EnumVAlign("center");

	public static final EnumVAlign BOTTOM = new EnumVAlign("bottom");

	static {
		TOP.setDefault();
	}

	protected EnumVAlign(String id) {
		super(id);
	}
}
