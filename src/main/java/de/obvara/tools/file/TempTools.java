package de.obvara.tools.file;

import de.obvara.tools.environment.file.FileEnvironment;

import java.io.File;

/**
 * Access to the temp directories.
 */
public class TempTools {

	/**
	 * The application's temp directory (of the {@link FileEnvironment}).
	 */
	public static File getTempDir() {
		File dir = FileEnvironment.get().getTempDir();
		return dir == null ? getTempDirVM() : dir;
	}

	/**
	 * The temp directory of the Java VM ("java.io.tmpdir").
	 */
	public static File getTempDirVM() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	private TempTools() {
	}

}
