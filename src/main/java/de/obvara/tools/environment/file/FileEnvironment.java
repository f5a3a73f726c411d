package de.obvara.tools.environment.file;

/**
 * Access to the shared {@link IFileEnvironment}.
 */
public class FileEnvironment {

	private static volatile IFileEnvironment ACTIVE = new StandardFileEnvironment();

	/**
	 * The shared environment, a {@link StandardFileEnvironment} unless set.
	 */
	public static IFileEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Share <code>environment</code>; <code>null</code> restores the
	 * {@link StandardFileEnvironment}.
	 */
	public static void setShared(IFileEnvironment environment) {
		ACTIVE = environment == null ? new StandardFileEnvironment() : environment;
	}

	private FileEnvironment() {
	}

}
