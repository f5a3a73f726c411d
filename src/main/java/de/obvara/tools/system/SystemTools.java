/*
 * Classifies the operating system by matching the "os.name" property, lowercased in the root
 * locale so the default locale cannot change the match; a missing property reads as empty, which
 * makes every check false.
 */
package de.obvara.tools.system;

import java.util.Locale;

/**
 * Facts about the operating system.
 */
public class SystemTools {

	/**
	 * The name of the operating system ("os.name").
	 */
	public static String getOSName() {
		return System.getProperty("os.name", "");
	}

	private static String osNameLower() {
		return getOSName().toLowerCase(Locale.ROOT);
	}

	public static boolean isLinux() {
		return osNameLower().contains("linux");
	}

	public static boolean isMac() {
		String name = osNameLower();
		return name.contains("mac") || name.contains("darwin");
	}

	public static boolean isWindows() {
		return osNameLower().startsWith("windows");
	}

	private SystemTools() {
	}

}
