/*
 * Resolves base, profile, data, temp and working directories from application-prefixed Spring
 * properties, falling back to a StandardFileEnvironment when a property is empty. Each getter
 * computes its value on first call and caches it in a field, so the property is read once and
 * later environment changes are not seen. The data directory defaults to the profile directory and
 * the working directory to the base directory; only the profile directory is checked and created
 * on disk.
 */
package de.obvara.cloudsuite.gears.validator.initializer;

import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;

import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Try to use an {@link IFileEnvironment} that follows the springboot properties convention.
 */
public class SpringServerFileEnvironment implements IFileEnvironment {

	/**
	 * This and the next three constants are suffixes; ApplicationComponent prefixes them before
	 * lookup, so the real key depends on the application's prefix.
	 */
	private static final String PROP_TEMP_DIR = "temp.dir";

	private static final String PROP_PROFILE_DIR = "profile.dir";

	private static final String PROP_DATA_DIR = "data.dir";

	private static final String PROP_BASE_DIR = "base.dir";

	/**
	 * Unlike the suffixes above, user.home is read unprefixed and is the fallback for an unusable
	 * profile directory.
	 */
	public static final String PROP_USER_DIR = "user.dir";

	public static final String PROP_USER_HOME = "user.home";

	private final ConfigurableEnvironment environment;

	/**
	 * Consulted only when the base, profile or temp property is empty.
	 */
	private final IFileEnvironment defaultEnvironment = new StandardFileEnvironment();

	/**
	 * Each cached directory field stays null until its getter first runs; null means not yet
	 * resolved.
	 */
	private File baseDir;

	private File profileDir;

	private File dataDir;

	private File tempDir;

	private File workingDir;

	public SpringServerFileEnvironment(ConfigurableEnvironment environment) {
		this.environment = environment;
	}

	@SuppressWarnings("deprecation")
	protected File createBaseDir() {
		String propName = ApplicationComponent.get().prefixProperty(PROP_BASE_DIR);
		String dirName = environment.getProperty(propName);
		// The base directory is taken as given: it is neither checked nor created.
		if (StringTools.isEmpty(dirName)) {
			return defaultEnvironment.getBaseDir();
		}
		return new File(dirName);
	}

	protected File createDataDir() {
		String propName = ApplicationComponent.get().prefixProperty(PROP_DATA_DIR);
		String dirName = environment.getProperty(propName);
		if (StringTools.isEmpty(dirName)) {
			// default to profile dir
			return getProfileDir();
		}
		return new File(dirName);
	}

	@SuppressWarnings("deprecation")
	protected File createProfileDir() {
		String dirName = null;
		String propName = ApplicationComponent.get().prefixProperty(PROP_PROFILE_DIR);
		dirName = environment.getProperty(propName);
		if (StringTools.isEmpty(dirName)) {
			return defaultEnvironment.getProfileDir();
		}
		// The path is trimmed before use. If it names an existing regular file, user.home replaces
		// it, so callers always get a directory path rather than that file.
		dirName = FileTools.trimPath(dirName);
		File dir = new File(dirName);
		if (dir.exists()) {
			if (!dir.isDirectory()) {
				dir = new File(environment.getProperty(PROP_USER_HOME));
			}
		} else {
			try {
				// Creates the missing directory including parents; if that throws IOException,
				// user.home is used instead.
				FileTools.mkdirs(dir);
			} catch (IOException e) {
				// fall back to user home
				dir = new File(environment.getProperty(PROP_USER_HOME));
			}
		}
		return dir;
	}

	protected File createTempDir() {
		String propName = ApplicationComponent.get().prefixProperty(PROP_TEMP_DIR);
		String dirName = environment.getProperty(propName);
		if (StringTools.isEmpty(dirName)) {
			return defaultEnvironment.getTempDir();
		}
		return new File(dirName);
	}

	@Override
	public File getBaseDir() {
		if (baseDir == null) {
			baseDir = createBaseDir();
		}
		return baseDir;
	}

	/**
	 * The first call may also resolve and cache the profile directory, because createDataDir
	 * defaults to getProfileDir.
	 */
	public File getDataDir() {
		if (dataDir == null) {
			dataDir = createDataDir();
		}
		return dataDir;
	}

	@Override
	public File getProfileDir() {
		if (profileDir == null) {
			profileDir = createProfileDir();
		}
		return profileDir;
	}

	@Override
	public File getTempDir() {
		if (tempDir == null) {
			tempDir = createTempDir();
		}
		return tempDir;
	}

	public File getWorkingDir() {
		if (workingDir == null) {
			// Reuses the cached base File instead of reading a separate property.
			workingDir = getBaseDir();
		}
		return workingDir;
	}

}
