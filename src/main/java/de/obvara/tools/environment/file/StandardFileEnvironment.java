package de.obvara.tools.environment.file;

import java.io.File;

/**
 * The {@link IFileEnvironment} from the Java system properties: base and
 * working directory "user.dir", profile and data directory "user.home", temp
 * directory "java.io.tmpdir".
 */
public class StandardFileEnvironment implements IFileEnvironment {

	public StandardFileEnvironment() {
	}

	public File getBaseDir() {
		return new File(System.getProperty("user.dir"));
	}

	public File getDataDir() {
		return getProfileDir();
	}

	public File getProfileDir() {
		return new File(System.getProperty("user.home"));
	}

	public File getTempDir() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	public File getWorkingDir() {
		return new File(System.getProperty("user.dir"));
	}

}
