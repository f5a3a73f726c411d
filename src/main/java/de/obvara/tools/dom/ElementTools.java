package de.obvara.tools.dom;

import de.obvara.tools.reflect.ObjectCreationException;

import java.lang.reflect.Modifier;

import org.w3c.dom.Element;

/**
 * Reading values from W3C DOM elements and creating the objects they describe: the attribute
 * "class" names the class, the object is configured with the element if it is
 * {@link IElementConfigurable}.
 */
public class ElementTools {

	static public final String ATTR_CLASS = "class"; //$NON-NLS-1$

	/**
	 * The class named by the attribute, which must be <code>type</code> or a subtype; null if
	 * the attribute is missing.
	 */
	@SuppressWarnings("unchecked")
	static public <T> Class<? extends T> createClass(Element element, String attributeName, Class<T> type,
			ClassLoader classLoader) throws ObjectCreationException {
		String className = element.getAttribute(attributeName).trim();
		if (className.isEmpty()) {
			return null;
		}
		Class<?> result;
		try {
			result = Class.forName(className, true, classLoader == null ? getDefaultClassLoader() : classLoader);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new ObjectCreationException(e);
		}
		if (type != null && !type.isAssignableFrom(result)) {
			throw new ObjectCreationException(
					"class '" + className + "' is not a '" + type.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return (Class<? extends T>) result;
	}

	/**
	 * Create the object of the class named by the attribute "class" (or <code>type</code> if it
	 * is concrete and no class is named) and configure it with the element; null if the element
	 * is null.
	 */
	static public <T> T createObject(Element element, Class<T> type, ClassLoader classLoader)
			throws ObjectCreationException {
		if (element == null) {
			return null;
		}
		Class<? extends T> clazz = createClass(element, ATTR_CLASS, type, classLoader);
		if (clazz == null) {
			clazz = type;
		}
		if (clazz == null || clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
			throw new ObjectCreationException("element '" + element.getNodeName() + "' names no class"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		T result;
		try {
			result = clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			throw new ObjectCreationException(e);
		}
		if (result instanceof IElementConfigurable) {
			try {
				((IElementConfigurable) result).configure(element);
			} catch (ElementConfigurationException e) {
				throw new ObjectCreationException(e);
			}
		}
		return result;
	}

	/**
	 * The attribute as boolean; the default if it is missing or neither "true" nor "false".
	 */
	static public boolean getBoolean(Element element, String name, boolean defaultValue) {
		if (!element.hasAttribute(name)) {
			return defaultValue;
		}
		String value = element.getAttribute(name).trim();
		if ("true".equalsIgnoreCase(value)) { //$NON-NLS-1$
			return true;
		}
		if ("false".equalsIgnoreCase(value)) { //$NON-NLS-1$
			return false;
		}
		return defaultValue;
	}

	static protected ClassLoader getDefaultClassLoader() {
		ClassLoader result = Thread.currentThread().getContextClassLoader();
		return result == null ? ElementTools.class.getClassLoader() : result;
	}

	private ElementTools() {
		super();
	}
}
