package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

import java.util.logging.Level;

/**
 * The java.util.logging levels as an enumeration, each item's id being the level's name, plus
 * UNDEFINED (no level set), which is the default.
 */
public class EnumLogLevel extends EnumItem {

	public static final EnumMeta<EnumLogLevel> META = getMeta(EnumLogLevel.class);

	public static final EnumLogLevel UNDEFINED = new EnumLogLevel("UNDEFINED", null);

	public static final EnumLogLevel OFF = new EnumLogLevel(Level.OFF);

	public static final EnumLogLevel SEVERE = new EnumLogLevel(Level.SEVERE);

	public static final EnumLogLevel WARNING = new EnumLogLevel(Level.WARNING);

	public static final EnumLogLevel INFO = new EnumLogLevel(Level.INFO);

	public static final EnumLogLevel CONFIG = new EnumLogLevel(Level.CONFIG);

	public static final EnumLogLevel FINE = new EnumLogLevel(Level.FINE);

	public static final EnumLogLevel FINER = new EnumLogLevel(Level.FINER);

	public static final EnumLogLevel FINEST = new EnumLogLevel(Level.FINEST);

	public static final EnumLogLevel ALL = new EnumLogLevel(Level.ALL);

	static {
		UNDEFINED.setDefault();
	}

	private final Level level;

	protected EnumLogLevel(Level level) {
		this(level.getName(), level);
	}

	protected EnumLogLevel(String id, Level level) {
		super(id);
		this.level = level;
	}

	/**
	 * The java.util.logging level, null for UNDEFINED.
	 */
	public Level getLevel() {
		return level;
	}
}
