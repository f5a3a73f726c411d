package de.obvara.tools.reflect;

/**
 * Helpers for class loaders.
 */
public class ClassLoaderTools {

	/**
	 * The class loader of the current thread, or the one of this library if the thread has none.
	 */
	static public ClassLoader defaultClassLoader() {
		ClassLoader result = Thread.currentThread().getContextClassLoader();
		if (result == null) {
			result = ClassLoaderTools.class.getClassLoader();
		}
		return result;
	}

	private ClassLoaderTools() {
	}

}
