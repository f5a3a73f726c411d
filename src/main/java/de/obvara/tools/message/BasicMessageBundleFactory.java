package de.obvara.tools.message;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Makes plain {@link MessageBundle}s. With a class loader set, bundles are loaded from it instead
 * of the caller's, for example from a directory of texts ({@link #createClassLoader}).
 */
public class BasicMessageBundleFactory implements IMessageBundleFactory {

	/**
	 * A class loader for the resources in directory <code>dir</code>, or <code>null</code> if
	 * <code>dir</code> is not given or is no directory.
	 */
	static public ClassLoader createClassLoader(ClassLoader parent, String dir) throws IOException {
		if (dir == null || dir.isEmpty()) {
			return null;
		}
		Path path = Path.of(dir);
		if (!Files.isDirectory(path)) {
			return null;
		}
		return new URLClassLoader(new URL[] { path.toUri().toURL() }, parent);
	}

	private ClassLoader classloader;

	public ClassLoader getClassloader() {
		return classloader;
	}

	@Override
	public IMessageBundle getMessageBundle(String name, ClassLoader classLoader) {
		return new MessageBundle(name, this.classloader == null ? classLoader : this.classloader);
	}

	public void setClassloader(ClassLoader classloader) {
		this.classloader = classloader;
	}

}
