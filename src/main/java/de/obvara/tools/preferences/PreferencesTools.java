package de.obvara.tools.preferences;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.IArgs;

import java.util.Iterator;

/**
 * Helpers to read typed values from {@link IPreferences} and to exchange values with
 * {@link IArgs}.
 */
public class PreferencesTools {

	/**
	 * The item whose id is stored under <code>key</code>; the item <code>defaultId</code> if the
	 * value is missing or names no item.
	 */
	static public <T extends EnumItem> T getEnumItem(IPreferences preferences, EnumMeta<T> meta, String key,
			String defaultId) {
		String id = preferences.get(key, null);
		T result = id == null ? null : meta.getItem(id);
		if (result == null) {
			result = meta.getItem(defaultId);
		}
		return result;
	}

	/**
	 * The secret stored (in its encoded form, see {@link Secret#parse(String)}) under
	 * <code>key</code>; the default if missing or empty.
	 */
	static public Secret getSecret(IPreferences preferences, String key, Secret defaultValue) {
		String value = preferences.get(key, null);
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		return Secret.parse(value);
	}

	static protected boolean isSimple(Object value) {
		return value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum || value instanceof EnumItem;
	}

	/**
	 * Add each stored value to <code>args</code> unless args defines the name already. The
	 * values are strings.
	 */
	static public void mergeArgs(IPreferences preferences, IArgs args) {
		for (String key : preferences.keys()) {
			if (!args.isDefined(key)) {
				args.put(key, preferences.get(key));
			}
		}
	}

	/**
	 * Store the named simple values (strings, numbers, booleans, characters, enums) of
	 * <code>args</code>; other values are skipped. An existing value is replaced only if
	 * <code>overwrite</code>.
	 */
	static public void putArgsAll(IPreferences preferences, IArgs args, boolean overwrite) {
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			Object value = binding.getValue();
			if (binding.getName() == null || !isSimple(value)) {
				continue;
			}
			if (overwrite || preferences.get(binding.getName()) == null) {
				String text = value instanceof EnumItem ? ((EnumItem) value).getId() : String.valueOf(value);
				preferences.put(binding.getName(), text);
			}
		}
	}

	private PreferencesTools() {
		super();
	}
}
