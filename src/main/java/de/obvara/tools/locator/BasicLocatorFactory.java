package de.obvara.tools.locator;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * The plain name resolution: "classpath:a/b" is a class path resource,
 * "file:..." a file URI, anything else a file path (relative to the working
 * directory).
 */
public class BasicLocatorFactory implements ILocatorFactory {

	public static final String PREFIX_CLASSPATH = "classpath:";

	public static final String PREFIX_FILE = "file:";

	private static final BasicLocatorFactory ACTIVE = new BasicLocatorFactory();

	public static BasicLocatorFactory get() {
		return ACTIVE;
	}

	private final ClassLoader classLoader;

	protected BasicLocatorFactory() {
		this(null);
	}

	/**
	 * @param classLoader
	 *            for "classpath:" names; <code>null</code> for the thread's
	 *            context class loader at the time of the call
	 */
	protected BasicLocatorFactory(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * @return <code>null</code> for a <code>null</code> name (no resource named)
	 */
	public ILocator createLocator(String name) throws IOException {
		if (name == null) {
			return null;
		}
		if (name.startsWith(PREFIX_CLASSPATH)) {
			return new ClassLoaderResourceLocator(getClassLoader(),
					name.substring(PREFIX_CLASSPATH.length()));
		}
		if (name.startsWith(PREFIX_FILE)) {
			try {
				return new FileLocator(new File(URI.create(name)));
			} catch (IllegalArgumentException e) {
				throw new IOException("invalid file URI '" + name + "'", e);
			}
		}
		return new FileLocator(name);
	}

	protected ClassLoader getClassLoader() {
		if (classLoader != null) {
			return classLoader;
		}
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		return contextClassLoader == null ? getClass().getClassLoader() : contextClassLoader;
	}

}
