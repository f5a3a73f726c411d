package de.obvara.tools.message;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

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
		return format(Locale.getDefault(), pattern, args);
	}

	/**
	 * Format <code>pattern</code> with <code>args</code> for <code>locale</code>.
	 */
	static public String format(Locale locale, String pattern, Object... args) {
		if (args == null || args.length == 0) {
			return pattern;
		}
		return new MessageFormat(pattern, locale).format(args);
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

	@Override
	public Set<String> getCodes() {
		ResourceBundle bundle = getResourceBundle();
		if (bundle == null) {
			return Collections.emptySet();
		}
		return new TreeSet<>(bundle.keySet());
	}

	/**
	 * The locale whose texts are looked up: the default locale.
	 */
	protected Locale getLocale() {
		return Locale.getDefault();
	}

	public String getName() {
		return name;
	}

	/**
	 * The pattern stored for <code>key</code>, or <code>null</code> where the bundle
	 * or the key is missing.
	 */
	@Override
	public String getPattern(String key) {
		ResourceBundle bundle = getResourceBundle();
		return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
	}

	/**
	 * The resource bundle for {@link #getLocale()}, or <code>null</code> where it is missing.
	 */
	protected ResourceBundle getResourceBundle() {
		try {
			return ResourceBundle.getBundle(name, getLocale(),
					classLoader == null ? ClassLoader.getSystemClassLoader() : classLoader);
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
		return format(getLocale(), pattern, args);
	}

}
