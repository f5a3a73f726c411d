package de.obvara.tools.environment.file;

import java.io.File;

/**
 * The directories an application works with.
 */
public interface IFileEnvironment {

	/**
	 * The directory the application is installed in.
	 */
	public File getBaseDir();

	/**
	 * The directory for the application's data.
	 */
	public File getDataDir();

	/**
	 * The directory for the user's (or installation's) configuration.
	 */
	public File getProfileDir();

	/**
	 * The directory for temporary files.
	 */
	public File getTempDir();

	/**
	 * The directory relative paths are resolved against.
	 */
	public File getWorkingDir();

}
