package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * The standard resize policies. FILL both grows and shrinks to the space given; GROW only
 * enlarges, SHRINK only reduces; NEVER keeps the natural size (the default).
 */
public class EnumResize extends EnumItem implements IResize {

	public static final EnumMeta<EnumResize> META = getMeta(EnumResize.class);

	public static final EnumResize NEVER = new EnumResize("never");

	public static final EnumResize FILL = new EnumResize("fill");

	public static final EnumResize GROW = new EnumResize("grow");

	public static final EnumResize SHRINK = new EnumResize("shrink");

	static {
		NEVER.setDefault();
	}

	protected EnumResize(String id) {
		super(id);
	}

	@Override
	public boolean isFill() {
		return this == FILL;
	}

	@Override
	public boolean isGrow() {
		return this == GROW || this == FILL;
	}

	@Override
	public boolean isNever() {
		return this == NEVER;
	}

	@Override
	public boolean isShrink() {
		return this == SHRINK || this == FILL;
	}
}
