package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * When content is scaled to its box: always, never, only when too big, only when too small, or
 * as the user sized it. ALWAYS is the default.
 */
public class EnumScaleWhen extends EnumItem {

	public static final EnumMeta<EnumScaleWhen> META = getMeta(EnumScaleWhen.class);

	public static final EnumScaleWhen ALWAYS = new EnumScaleWhen("always");

	public static final EnumScaleWhen NEVER = new EnumScaleWhen("never");

	public static final EnumScaleWhen TOOBIG = new EnumScaleWhen("tooBig");

	public static final EnumScaleWhen TOOSMALL = new EnumScaleWhen("tooSmall");

	public static final EnumScaleWhen USER = new EnumScaleWhen("user");

	static {
		ALWAYS.setDefault();
	}

	protected EnumScaleWhen(String id) {
		super(id);
	}

	/**
	 * The matching resize policy: ALWAYS fills, TOOBIG shrinks, TOOSMALL grows, NEVER and USER
	 * keep the size.
	 */
	public EnumResize toResize() {
		if (this == ALWAYS) {
			return EnumResize.FILL;
		}
		if (this == TOOBIG) {
			return EnumResize.SHRINK;
		}
		if (this == TOOSMALL) {
			return EnumResize.GROW;
		}
		return EnumResize.NEVER;
	}
}
