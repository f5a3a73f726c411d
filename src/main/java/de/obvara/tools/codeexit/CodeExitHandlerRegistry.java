package de.obvara.tools.codeexit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The process wide registry of code exit handlers by code exit type.
 */
public class CodeExitHandlerRegistry {

	private static final CodeExitHandlerRegistry Instance = new CodeExitHandlerRegistry();

	static public CodeExitHandlerRegistry get() {
		return Instance;
	}

	private final Map<String, CommonCodeExitHandler> handlers = new LinkedHashMap<String, CommonCodeExitHandler>();

	protected CodeExitHandlerRegistry() {
		super();
	}

	/**
	 * The types that have a handler.
	 */
	public synchronized String[] getCodeExitHandlerTypes() {
		return handlers.keySet().toArray(new String[handlers.size()]);
	}

	public synchronized CommonCodeExitHandler lookupCodeExitHandler(String type) {
		return handlers.get(type);
	}

	public synchronized void registerCodeExitHandler(String type, CommonCodeExitHandler handler) {
		handlers.put(type, handler);
	}

}
