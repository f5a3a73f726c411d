package de.obvara.tools.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of name aliases: an alias stands for another name.
 */
public class Aliases {

	private static final Aliases INSTANCE = new Aliases();

	static public Aliases get() {
		return INSTANCE;
	}

	private final Map<String, String> aliases = new ConcurrentHashMap<>();

	protected Aliases() {
		super();
	}

	/**
	 * Registers <code>alias</code> as a name for <code>name</code>.
	 */
	public void register(String alias, String name) {
		aliases.put(alias, name);
	}

	/**
	 * The name <code>name</code> stands for, following aliases of aliases; a name that is no
	 * alias is returned as it is.
	 */
	public String resolve(String name) {
		String result = name;
		for (int i = 0; result != null && i < 32; i++) {
			String next = aliases.get(result);
			if (next == null) {
				return result;
			}
			result = next;
		}
		return result;
	}

	public void unregister(String alias) {
		aliases.remove(alias);
	}
}
