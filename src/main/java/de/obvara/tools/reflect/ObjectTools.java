package de.obvara.tools.reflect;

import de.obvara.tools.component.IInitializeable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helpers to create and prepare objects by reflection.
 */
public class ObjectTools {

	/**
	 * A label for object made of its unqualified class name and its identity.
	 */
	static public String createLabel(Object object) {
		return ClassTools.getUnqualifiedName(object.getClass()) + "@" //$NON-NLS-1$
				+ Integer.toHexString(System.identityHashCode(object));
	}

	/**
	 * Create an instance of clazz with its no argument constructor. The instance must be an
	 * expected.
	 */
	static public <T> T createObject(Class<T> clazz, Class<?> expected) throws ObjectCreationException {
		return createObject(clazz, expected, new Class<?>[0], new Object[0]);
	}

	/**
	 * Create an instance of clazz with the constructor taking types, called with args. The
	 * instance must be an expected.
	 */
	static public <T> T createObject(Class<T> clazz, Class<?> expected, Class<?>[] types, Object[] args)
			throws ObjectCreationException {
		if (clazz == null) {
			throw new ObjectCreationException("class missing"); //$NON-NLS-1$
		}
		if (expected != null && !expected.isAssignableFrom(clazz)) {
			throw new ObjectCreationException("class '" + clazz.getName() + "' is no " //$NON-NLS-1$ //$NON-NLS-2$
					+ expected.getName());
		}
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor(types);
			constructor.setAccessible(true);
			return constructor.newInstance(args);
		} catch (InvocationTargetException e) {
			throw new ObjectCreationException("cannot create " + clazz.getName(), e.getCause()); //$NON-NLS-1$
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new ObjectCreationException("cannot create " + clazz.getName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Create an instance of the class named className, loaded with loader (the default class
	 * loader if null). The instance must be an expected.
	 */
	static public <T> T createObject(String className, Class<T> expected, ClassLoader loader)
			throws ObjectCreationException {
		Class<T> clazz = ClassTools.createClass(className, expected, loader);
		return createObject(clazz, expected);
	}

	/**
	 * Finish a newly created object: an {@link IInitializeable} is initialized, then its public
	 * methods marked <code>@PostConstruct</code> (javax or jakarta) are called, as a container
	 * would.
	 */
	static public void initObject(Object object) {
		if (object instanceof IInitializeable) {
			((IInitializeable) object).initializeAfterCreation();
		}
		for (Method method : object.getClass().getMethods()) {
			if (method.getParameterCount() == 0 && (method.isAnnotationPresent(javax.annotation.PostConstruct.class)
					|| method.isAnnotationPresent(jakarta.annotation.PostConstruct.class))) {
				try {
					method.invoke(object);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					throw new IllegalStateException(e.getCause());
				}
			}
		}
	}

	private ObjectTools() {
	}

}
