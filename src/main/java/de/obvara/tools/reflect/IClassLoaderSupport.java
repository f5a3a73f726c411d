package de.obvara.tools.reflect;

/**
 * An object that names the class loader to load its resources and classes with.
 */
public interface IClassLoaderSupport {

	public ClassLoader getClassLoader();

}
