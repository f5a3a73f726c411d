package de.obvara.tools.factory;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import de.obvara.tools.reflect.ClassLoaderTools;

/**
 * The process wide registry of factories.
 * <p>
 * Factories are registered by the program, and on first use every factory listed in
 * <code>META-INF/services/de.obvara.tools.factory.IFactory</code> is registered. An id that is
 * not registered but names a factory class creates that factory, registers and returns it.
 */
public class Outlet implements IOutlet {

	private static final Logger Log = Logger.getLogger(Outlet.class.getName());

	private static final Outlet Instance = new Outlet();

	static public Outlet get() {
		return Instance;
	}

	private final Map<String, IFactory<?>> factories = new LinkedHashMap<String, IFactory<?>>();

	private boolean servicesLoaded;

	protected Outlet() {
		super();
	}

	public synchronized void clear() {
		factories.clear();
		servicesLoaded = false;
	}

	/**
	 * Create the factory class named id, or null if id names no factory class.
	 */
	protected IFactory<?> createFactory(String id) {
		if (id == null || id.indexOf('.') < 0) {
			return null;
		}
		Class<?> clazz;
		try {
			clazz = Class.forName(id, true, ClassLoaderTools.defaultClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
		if (!IFactory.class.isAssignableFrom(clazz)) {
			return null;
		}
		try {
			java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return (IFactory<?>) constructor.newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			Log.log(Level.WARNING, "cannot create factory '" + id + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	@SuppressWarnings("rawtypes")
	public synchronized IFactory[] lookupFactories(Class<?> type) {
		loadServices();
		Map<IFactory<?>, Boolean> seen = new IdentityHashMap<IFactory<?>, Boolean>();
		List<IFactory<?>> result = new ArrayList<IFactory<?>>();
		for (IFactory<?> factory : factories.values()) {
			Class<?> resultType = factory.getResultType();
			if (resultType != null && type.isAssignableFrom(resultType)
					&& seen.put(factory, Boolean.TRUE) == null) {
				result.add(factory);
			}
		}
		return result.toArray(new IFactory[result.size()]);
	}

	@SuppressWarnings("rawtypes")
	public synchronized IFactory lookupFactory(String id) {
		if (id == null) {
			return null;
		}
		loadServices();
		IFactory<?> result = factories.get(id);
		if (result == null) {
			result = createFactory(id);
			if (result != null) {
				registerFactory(result);
				if (!id.equals(result.getId())) {
					factories.put(id, result);
				}
			}
		}
		return result;
	}

	/**
	 * Register the factories listed as services, once after creation or {@link #clear()}.
	 */
	@SuppressWarnings("rawtypes")
	protected void loadServices() {
		if (servicesLoaded) {
			return;
		}
		servicesLoaded = true;
		Iterator<IFactory> it = ServiceLoader.load(IFactory.class, ClassLoaderTools.defaultClassLoader())
				.iterator();
		// a failing entry is skipped; the bound ends the loop should the iterator not move on
		for (int errors = 0; errors < 1000;) {
			try {
				if (!it.hasNext()) {
					break;
				}
				registerFactory(it.next());
			} catch (ServiceConfigurationError e) {
				errors++;
				Log.log(Level.WARNING, "cannot load factory", e); //$NON-NLS-1$
			}
		}
	}

	public void registerFactory(IFactory<?> factory) {
		registerFactory(factory.getId(), factory);
	}

	public synchronized void registerFactory(String id, IFactory<?> factory) {
		factories.put(id, factory);
	}

	public synchronized void unregisterFactory(String id) {
		factories.remove(id);
	}

}
