package de.obvara.tools.provider;

import java.util.Iterator;
import java.util.ServiceLoader;

import de.obvara.tools.reflect.ClassLoaderTools;

/**
 * Finds the providers of a service type listed in <code>META-INF/services/</code>.
 */
public class ProviderTools {

	/**
	 * The providers of type, created one by one while iterating. A provider that cannot be
	 * created makes next() throw a {@link java.util.ServiceConfigurationError}.
	 */
	static public <T> Iterator<T> providers(Class<T> type) {
		return ServiceLoader.load(type, ClassLoaderTools.defaultClassLoader()).iterator();
	}

	private ProviderTools() {
	}

}
