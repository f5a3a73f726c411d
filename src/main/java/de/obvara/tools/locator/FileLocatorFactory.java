package de.obvara.tools.locator;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.valueholder.IValueHolder;

import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

/**
 * Resolves names to files: absolute paths as they are, relative ones against
 * a base directory that is looked up on each call.
 */
public class FileLocatorFactory implements ILocatorFactory {

	/**
	 * Relative to the base directory of the {@link FileEnvironment}.
	 */
	public static final FileLocatorFactory BASEDIR = new FileLocatorFactory(
			(Supplier<File>) () -> FileEnvironment.get().getBaseDir());

	/**
	 * Relative to the data directory of the {@link FileEnvironment}.
	 */
	public static final FileLocatorFactory DATADIR = new FileLocatorFactory(
			(Supplier<File>) () -> FileEnvironment.get().getDataDir());

	/**
	 * Relative to the profile directory of the {@link FileEnvironment}.
	 */
	public static final FileLocatorFactory PROFILEDIR = new FileLocatorFactory(
			(Supplier<File>) () -> FileEnvironment.get().getProfileDir());

	private final Supplier<File> baseDir;

	public FileLocatorFactory(IValueHolder<File> baseDir) {
		this((Supplier<File>) baseDir::get);
	}

	private FileLocatorFactory(Supplier<File> baseDir) {
		this.baseDir = baseDir;
	}

	public ILocator createLocator(String name) throws IOException {
		if (name == null) {
			throw new IOException("no locator name");
		}
		File file = new File(name);
		if (!file.isAbsolute()) {
			File dir = baseDir.get();
			if (dir != null) {
				file = new File(dir, name);
			}
		}
		return new FileLocator(file);
	}

}
