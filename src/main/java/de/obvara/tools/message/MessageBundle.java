package de.obvara.tools.message;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message bundle on a {@link ResourceBundle} named <code>name</code> and loaded
 * from a class loader.
 */
public class MessageBundle implements IMessageBundle {

	/**
	 * Format <code>pattern</code> with <code>args</code> as {@link MessageFormat}
	 * does; a pattern without arguments is returned as it is.
	 */
	static public String format(String pattern, Object... args) {
		if (args == null || args.length == 0) {
			return pattern;
		}
		return new MessageFormat(pattern, Locale.getDefault()).format(args);
	}

	/**
	 * The text that stands for a key that has no text: the key and its arguments.
	 */
	static public String formatMissing(String key, Object... args) {
		if (args == null || args.length == 0) {
			return key;
		}
		return key + " " + Arrays.deepToString(args);
	}

	private final ClassLoader classLoader;

	private final String name;

	public MessageBundle(String name, ClassLoader classLoader) {
		this.name = name;
		this.classLoader = classLoader;
	}

	public String getName() {
		return name;
	}

	/**
	 * The pattern stored for <code>key</code>, or <code>null</code> where the bundle
	 * or the key is missing.
	 */
	public String getPattern(String key) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(name, Locale.getDefault(),
					classLoader == null ? ClassLoader.getSystemClassLoader() : classLoader);
			return bundle.containsKey(key) ? bundle.getString(key) : null;
		} catch (MissingResourceException e) {
			return null;
		}
	}

	@Override
	public String getString(String key, Object... args) {
		String pattern = getPattern(key);
		if (pattern == null) {
			return formatMissing(key, args);
		}
		return format(pattern, args);
	}

}
