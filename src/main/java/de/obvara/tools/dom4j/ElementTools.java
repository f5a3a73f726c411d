package de.obvara.tools.dom4j;

import de.obvara.tools.reflect.ObjectCreationException;

import java.lang.reflect.Modifier;

import org.dom4j.Element;

/**
 * Creating the objects that dom4j elements describe: the attribute "class" names the class, the
 * object is configured with the element if it is {@link IElementConfigurable}.
 */
public class ElementTools {

	static public final String ATTR_CLASS = "class"; //$NON-NLS-1$

	/**
	 * Create the object of the class named by the attribute "class" (or <code>type</code> if it
	 * is concrete and no class is named) and configure it; null if the element is null.
	 */
	@SuppressWarnings("unchecked")
	static public <T> T createObject(Element element, Class<T> type, ClassLoader classLoader)
			throws ObjectCreationException {
		if (element == null) {
			return null;
		}
		String className = element.attributeValue(ATTR_CLASS);
		Class<?> clazz = type;
		if (className != null && !className.trim().isEmpty()) {
			try {
				ClassLoader loader = classLoader;
				if (loader == null) {
					loader = Thread.currentThread().getContextClassLoader();
				}
				if (loader == null) {
					loader = ElementTools.class.getClassLoader();
				}
				clazz = Class.forName(className.trim(), true, loader);
			} catch (ClassNotFoundException | LinkageError e) {
				throw new ObjectCreationException(e);
			}
		}
		if (clazz == null || clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
			throw new ObjectCreationException("element '" + element.getName() + "' names no class"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (type != null && !type.isAssignableFrom(clazz)) {
			throw new ObjectCreationException(
					"class '" + clazz.getName() + "' is not a '" + type.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		Object result;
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
		return (T) result;
	}

	private ElementTools() {
		super();
	}
}
