package de.obvara.tools.servicelocator;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ClassLoaderTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

/**
 * The process wide holder of shared service objects, one per service type.
 * <p>
 * {@link #get(Class)} returns what was {@link #put(Class, Object)} for the type. Otherwise it
 * creates the object once, then keeps it: the class named by the type's
 * {@link ServiceImplementation}, else the type itself if it is a concrete class (for example a
 * {@link de.obvara.tools.component.SingletonClass}), else the first provider listed in
 * <code>META-INF/services/</code> for the type. Without any of these the result is null.
 */
public class ServiceLocator {

	private static final ServiceLocator Instance = new ServiceLocator();

	static public ServiceLocator get() {
		return Instance;
	}

	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	protected ServiceLocator() {
		super();
	}

	/**
	 * Create the service object for type, or null if there is no way to.
	 */
	protected <T> T create(Class<T> type) {
		Class<?> implementation = null;
		ServiceImplementation annotation = type.getAnnotation(ServiceImplementation.class);
		if (annotation != null) {
			implementation = annotation.value();
		} else if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
			implementation = type;
		}
		if (implementation == null) {
			Iterator<T> it = ServiceLoader.load(type, ClassLoaderTools.defaultClassLoader()).iterator();
			return it.hasNext() ? it.next() : null;
		}
		try {
			Object result = ObjectTools.createObject(implementation, type);
			ObjectTools.initObject(result);
			return type.cast(result);
		} catch (ObjectCreationException e) {
			throw new ComponentException("cannot create service " + type.getName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * The service object of type (see the class comment).
	 *
	 * @throws ComponentException
	 *             if the implementation cannot be created
	 */
	public <T> T get(Class<T> type) {
		synchronized (services) {
			Object result = services.get(type);
			if (result == null) {
				result = create(type);
				if (result != null) {
					services.put(type, result);
				}
			}
			return type.cast(result);
		}
	}

	/**
	 * Make service the object returned for type, replacing any earlier one.
	 */
	public <T> void put(Class<T> type, T service) {
		synchronized (services) {
			services.put(type, service);
		}
	}

	/**
	 * Forget the object of type, so that the next {@link #get(Class)} creates a new one. Returns
	 * the object forgotten, or null.
	 */
	public Object remove(Class<?> type) {
		synchronized (services) {
			return services.remove(type);
		}
	}

}
