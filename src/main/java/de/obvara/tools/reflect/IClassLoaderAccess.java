package de.obvara.tools.reflect;

/**
 * An object that is given the class loader to load its resources and classes with.
 */
public interface IClassLoaderAccess {

	public void setClassLoader(ClassLoader classLoader);

}
