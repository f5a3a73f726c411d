package de.obvara.tools.logging;

import java.util.logging.Logger;

/**
 * Obtains the java.util.logging logger of a package or class.
 */
public class LogTools {

	static public Logger getLogger(Class<?> clazz) {
		return Logger.getLogger(clazz.getName());
	}

	private LogTools() {
	}

}
