package de.obvara.tools.reflect;

import java.net.URL;
import java.security.CodeSource;

/**
 * Helpers for classes: loading by name and naming.
 */
public class ClassTools {

	/**
	 * Load the class name with loader (the default class loader if null) and check that it is a
	 * expected.
	 */
	@SuppressWarnings("unchecked")
	static public <T> Class<T> createClass(String name, Class<T> expected, ClassLoader loader)
			throws ObjectCreationException {
		if (name == null || name.isEmpty()) {
			throw new ObjectCreationException("class name missing"); //$NON-NLS-1$
		}
		ClassLoader tempLoader = loader == null ? ClassLoaderTools.defaultClassLoader() : loader;
		Class<?> clazz;
		try {
			clazz = Class.forName(name, true, tempLoader);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new ObjectCreationException("class '" + name + "' not found", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (expected != null && !expected.isAssignableFrom(clazz)) {
			throw new ObjectCreationException("class '" + name + "' is no " //$NON-NLS-1$ //$NON-NLS-2$
					+ expected.getName());
		}
		return (Class<T>) clazz;
	}

	/**
	 * The URL of the jar or directory the class was loaded from, or null if unknown.
	 */
	static public URL getContainerResourceUrl(Class<?> clazz) {
		CodeSource source = clazz.getProtectionDomain().getCodeSource();
		return source == null ? null : source.getLocation();
	}

	/**
	 * The class name without its package; nested classes keep their outer class name.
	 */
	static public String getUnqualifiedName(Class<?> clazz) {
		String name = clazz.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private ClassTools() {
	}

}
