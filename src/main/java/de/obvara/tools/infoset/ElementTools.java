package de.obvara.tools.infoset;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reading typed values from {@link IElement}s, creating and configuring objects described by
 * elements, and converting between elements and plain Java structures.
 * <p>
 * An element describes an object by the attribute "class" (a class name) or "factory" (the id
 * of a factory, or a class name when no factory has this id). The created object is configured
 * with the element if it is {@link IElementConfigurable}.
 */
public class ElementTools {

	static public final String ATTR_CLASS = "class";

	static public final String ATTR_FACTORY = "factory";

	/** The name of list items written by {@link #putObject(IElement, String, Object)}. */
	static public final String ELEM_ITEM = "item";

	static protected void configure(Object object, IElement element) throws ObjectCreationException {
		if (object instanceof IElementConfigurable) {
			try {
				((IElementConfigurable) object).configure(element);
			} catch (ConfigurationException e) {
				throw new ObjectCreationException(e);
			}
		}
	}

	static protected Object convert(Object value, Class<?> type) throws ObjectCreationException {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		try {
			return ConverterRegistry.get().convert(value, type);
		} catch (ConversionException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * Merge <code>source</code> into <code>target</code>: attributes are overwritten; a child
	 * that occurs once in both (and the target is not indexed) is merged, all other children are
	 * appended as copies.
	 */
	static public void copy(IElement target, IElement source) {
		if (source == null || target == null) {
			return;
		}
		for (Iterator<IAttribute> it = source.attributeIterator(); it.hasNext();) {
			IAttribute attribute = it.next();
			setAttribute(target, attribute.getName(), attribute.getValue());
		}
		if (source.getText() != null) {
			target.setText(source.getText());
		}
		for (Iterator<IElement> it = source.elementIterator(); it.hasNext();) {
			IElement sourceChild = it.next();
			IElement targetChild = null;
			if (!target.isIndexed() && !source.isIndexed()
					&& count(source, sourceChild.getName()) == 1
					&& count(target, sourceChild.getName()) == 1) {
				targetChild = target.element(sourceChild.getName());
			}
			if (targetChild == null) {
				targetChild = sourceChild.isIndexed() ? target.newElementIndexed(sourceChild.getName())
						: target.newElementMapped(sourceChild.getName());
			}
			copy(targetChild, sourceChild);
		}
	}

	static protected int count(IElement element, String name) {
		int result = 0;
		for (Iterator<IElement> it = element.elementIterator(name); it.hasNext(); it.next()) {
			result++;
		}
		return result;
	}

	/**
	 * The class named by the attribute <code>attributeName</code>, which must be
	 * <code>type</code> or a subtype; null if the attribute is missing.
	 */
	@SuppressWarnings("unchecked")
	static public <T> Class<? extends T> createClass(IElement element, String attributeName, Class<T> type,
			Object context) throws ObjectCreationException {
		String className = element.attributeValue(attributeName, null);
		if (className == null || className.trim().isEmpty()) {
			return null;
		}
		Class<?> result = loadClass(className.trim(), getClassLoader(context));
		if (type != null && !type.isAssignableFrom(result)) {
			throw new ObjectCreationException(
					"class '" + className + "' is not a '" + type.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return (Class<? extends T>) result;
	}

	/**
	 * Create the object described by <code>element</code>; null if the element is null.
	 * 
	 * @param context
	 *            A class loader, or an object whose class loader loads the classes; may be null
	 */
	static public <T> T createObject(IElement element, Class<T> type, Object context)
			throws ObjectCreationException {
		return createObject(element, type, context, null);
	}

	/**
	 * Create the object described by <code>element</code>. A factory gets <code>args</code>
	 * with "configuration" (the element), "context" and "classLoader" added where not present.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static public <T> T createObject(IElement element, Class<T> type, Object context, IArgs args)
			throws ObjectCreationException {
		if (element == null) {
			return null;
		}
		ClassLoader classLoader = getClassLoader(context);
		Object result;
		String factoryId = trimToNull(element.attributeValue(ATTR_FACTORY, null));
		if (factoryId != null) {
			IFactory factory = lookupFactory(factoryId, classLoader);
			if (factory != null) {
				IArgs factoryArgs = args == null ? Args.create() : args;
				putIfUndefined(factoryArgs, "configuration", element); //$NON-NLS-1$
				putIfUndefined(factoryArgs, "context", context); //$NON-NLS-1$
				putIfUndefined(factoryArgs, "classLoader", classLoader); //$NON-NLS-1$
				result = factory.createInstance(factoryArgs);
			} else {
				result = instantiate(loadClass(factoryId, classLoader));
				configure(result, element);
			}
		} else {
			String className = trimToNull(element.attributeValue(ATTR_CLASS, null));
			Class<?> clazz = className == null ? type : loadClass(className, classLoader);
			if (clazz == null || clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
				throw new ObjectCreationException("element '" + element.getName() //$NON-NLS-1$
						+ "' names no class or factory"); //$NON-NLS-1$
			}
			result = instantiate(clazz);
			configure(result, element);
		}
		if (type != null && result != null && !type.isInstance(result)) {
			throw new ObjectCreationException("'" + result.getClass().getName() + "' is not a '" //$NON-NLS-1$ //$NON-NLS-2$
					+ type.getName() + "'"); //$NON-NLS-1$
		}
		return (T) result;
	}

	static protected Object getAttributeObject(IElement element, String name) {
		if (element instanceof CommonElement) {
			return ((CommonElement) element).getAttributeObject(name);
		}
		for (Iterator<IAttribute> it = element.attributeIterator(); it.hasNext();) {
			IAttribute attribute = it.next();
			if (attribute.getName().equals(name)) {
				return attribute.getValue();
			}
		}
		return null;
	}

	static public boolean getBool(IElement element, String name, boolean defaultValue) {
		String value = getString(element, name, null);
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		if ("true".equalsIgnoreCase(value)) { //$NON-NLS-1$
			return true;
		}
		if ("false".equalsIgnoreCase(value)) { //$NON-NLS-1$
			return false;
		}
		return defaultValue;
	}

	static public boolean getBoolean(IElement element, String name, boolean defaultValue) {
		return getBool(element, name, defaultValue);
	}

	static protected ClassLoader getClassLoader(Object context) {
		if (context instanceof ClassLoader) {
			return (ClassLoader) context;
		}
		if (context != null && context.getClass().getClassLoader() != null) {
			return context.getClass().getClassLoader();
		}
		ClassLoader result = Thread.currentThread().getContextClassLoader();
		return result == null ? ElementTools.class.getClassLoader() : result;
	}

	/**
	 * The integer value of attribute or child text <code>name</code>; the default if missing or
	 * not a number.
	 */
	static public int getInt(IElement element, String name, int defaultValue) {
		String value = getString(element, name, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	static public long getLong(IElement element, String name, long defaultValue) {
		String value = getString(element, name, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The value <code>name</code> of the element as <code>type</code>: an attribute is
	 * converted, a child element is created as an object (if it names a class or factory, or the
	 * type is {@link IElementConfigurable}) or else converted deeply to Java; null if neither
	 * exists.
	 */
	static public <T> T getObject(IElement element, String name, Class<T> type) throws ObjectCreationException {
		return getObject(element, name, type, null);
	}

	@SuppressWarnings("unchecked")
	static protected <T> T getObject(IElement element, String name, Class<T> type, Object context)
			throws ObjectCreationException {
		if (element == null) {
			return null;
		}
		Object value = getAttributeObject(element, name);
		if (value != null) {
			return (T) convert(value, type);
		}
		IElement child = element.element(name);
		if (child == null) {
			return null;
		}
		if (child.attributeValue(ATTR_CLASS, null) != null || child.attributeValue(ATTR_FACTORY, null) != null
				|| (IElementConfigurable.class.isAssignableFrom(type) && !type.isInterface()
						&& !Modifier.isAbstract(type.getModifiers()))) {
			return createObject(child, type, context);
		}
		return (T) convert(toJavaDeep(child), type);
	}

	/**
	 * The descendant reached by following the child names in <code>path</code>; null if one is
	 * missing.
	 */
	static public IElement getPathElement(IElement element, String... path) {
		IElement result = element;
		for (String name : path) {
			if (result == null) {
				return null;
			}
			result = result.element(name);
		}
		return result;
	}

	/**
	 * The string at a dot separated path: the leading names are child elements, the last one is
	 * read by {@link #getString(IElement, String, String)}.
	 */
	static public String getPathString(IElement element, String path, String defaultValue) {
		String[] names = path.split("\\."); //$NON-NLS-1$
		IElement current = element;
		for (int i = 0; i < names.length - 1 && current != null; i++) {
			current = current.element(names[i]);
		}
		return getString(current, names[names.length - 1], defaultValue);
	}

	/**
	 * The value of attribute <code>name</code>, or else the text of the child element
	 * <code>name</code>, or else <code>defaultValue</code>.
	 */
	static public String getString(IElement element, String name, String defaultValue) {
		if (element == null) {
			return defaultValue;
		}
		String result = element.attributeValue(name, null);
		if (result != null) {
			return result;
		}
		IElement child = element.element(name);
		if (child != null && child.getText() != null) {
			return child.getText();
		}
		return defaultValue;
	}

	static protected Object instantiate(Class<?> clazz) throws ObjectCreationException {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			throw new ObjectCreationException(e);
		}
	}

	static protected Class<?> loadClass(String className, ClassLoader classLoader) throws ObjectCreationException {
		try {
			return Class.forName(className, true, classLoader);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new ObjectCreationException(e);
		}
	}

	@SuppressWarnings("rawtypes")
	static protected IFactory lookupFactory(String id, ClassLoader classLoader) throws ObjectCreationException {
		IFactory result = null;
		try {
			result = FactoryTools.lookupFactory(id, null);
		} catch (RuntimeException e) {
			result = null;
		}
		if (result != null) {
			return result;
		}
		try {
			Class<?> clazz = Class.forName(id, true, classLoader);
			if (IFactory.class.isAssignableFrom(clazz)) {
				return (IFactory) instantiate(clazz);
			}
		} catch (ClassNotFoundException | LinkageError e) {
			throw new ObjectCreationException("no factory '" + id + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	/**
	 * Parse an XML string and return its root element.
	 */
	static public IElement parseElement(String xml) throws IOException {
		return DocumentTools.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getRootElement();
	}

	/**
	 * Write <code>value</code> under <code>name</code>, the inverse of
	 * {@link #toJavaDeep(IElement)}: scalars become attributes (in an indexed element, child
	 * elements with text), maps and args mapped children, collections and arrays indexed
	 * children, {@link IElementSerializable}s children they write themselves. Null writes
	 * nothing.
	 */
	static public void putObject(IElement element, String name, Object value) throws ElementSerializationException {
		if (value == null) {
			return;
		}
		if (value instanceof IElementSerializable) {
			((IElementSerializable) value).serialize(element.newElementMapped(name));
		} else if (value instanceof IArgs) {
			IElement child = element.newElementMapped(name);
			for (Iterator<IArgs.IBinding> it = ((IArgs) value).bindings(); it.hasNext();) {
				IArgs.IBinding binding = it.next();
				putObject(child, binding.getName() == null ? ELEM_ITEM : binding.getName(), binding.getValue());
			}
		} else if (value instanceof Map) {
			IElement child = element.newElementMapped(name);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				putObject(child, String.valueOf(entry.getKey()), entry.getValue());
			}
		} else if (value instanceof Collection) {
			IElement child = element.newElementIndexed(name);
			for (Object item : (Collection<?>) value) {
				putObject(child, ELEM_ITEM, item);
			}
		} else if (value.getClass().isArray() && !(value instanceof char[])) {
			IElement child = element.newElementIndexed(name);
			for (int i = 0; i < Array.getLength(value); i++) {
				putObject(child, ELEM_ITEM, Array.get(value, i));
			}
		} else {
			String text = value instanceof char[] ? new String((char[]) value) : String.valueOf(value);
			if (element.isIndexed()) {
				element.newElement(name).setText(text);
			} else {
				element.setAttributeValue(name, text);
			}
		}
	}

	static protected void putIfUndefined(IArgs args, String name, Object value) {
		if (value != null && args.get(name) == null) {
			args.put(name, value);
		}
	}

	/**
	 * Write <code>object</code> as a new child <code>name</code> of <code>parent</code>, in the
	 * form {@link #createObject(IElement, Class, Object)} reads back: by the object itself, or by
	 * its factory, and with its class name unless a class or factory is written already.
	 */
	static public void serialize(Object object, IElement parent, String name) throws ElementSerializationException {
		if (object == null) {
			return;
		}
		IElement child = parent.newElement(name);
		if (object instanceof IElementSerializable) {
			((IElementSerializable) object).serialize(child);
		} else if (object instanceof IFactorySupport) {
			Object factory = ((IFactorySupport) object).getFactory();
			if (factory instanceof IElementSerializationHandler) {
				((IElementSerializationHandler) factory).serialize(object, child);
			}
		}
		if (child.attributeValue(ATTR_CLASS, null) == null && child.attributeValue(ATTR_FACTORY, null) == null) {
			child.setAttributeValue(ATTR_CLASS, object.getClass().getName());
		}
	}

	static protected void setAttribute(IElement element, String name, Object value) {
		if (element instanceof CommonElement) {
			((CommonElement) element).setAttributeObject(name, value);
		} else {
			element.setAttributeValue(name, value == null ? null : String.valueOf(value));
		}
	}

	/**
	 * Set the bean properties of <code>object</code> that the element holds as attribute or
	 * child element; values are read by {@link #getObject(IElement, String, Class)}.
	 */
	static public void setProperties(Object object, IElement element, ClassLoader classLoader)
			throws ObjectCreationException {
		BeanInfo info;
		try {
			info = Introspector.getBeanInfo(object.getClass());
		} catch (IntrospectionException e) {
			throw new ObjectCreationException(e);
		}
		for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
			Method setter = descriptor.getWriteMethod();
			if (setter == null || descriptor.getPropertyType() == null) {
				continue;
			}
			String name = descriptor.getName();
			if (ATTR_CLASS.equals(name) || ATTR_FACTORY.equals(name)
					|| (getAttributeObject(element, name) == null && element.element(name) == null)) {
				continue;
			}
			Object value = getObject(element, name, wrap(descriptor.getPropertyType()), classLoader);
			if (value == null && descriptor.getPropertyType().isPrimitive()) {
				continue;
			}
			try {
				setter.invoke(object, value);
			} catch (ReflectiveOperationException | IllegalArgumentException e) {
				throw new ObjectCreationException(e);
			}
		}
	}

	/**
	 * Convert the element deeply to plain Java: an indexed element gives a list of its
	 * children; a mapped element a map of its attributes and children (a repeated child name
	 * gives a list); an element holding only text gives the text.
	 */
	@SuppressWarnings("unchecked")
	static public Object toJavaDeep(IElement element) {
		if (element == null) {
			return null;
		}
		if (element.isIndexed()) {
			List<Object> result = new ArrayList<>();
			for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
				result.add(toJavaDeep(it.next()));
			}
			return result;
		}
		Map<String, Object> result = new LinkedHashMap<>();
		for (Iterator<IAttribute> it = element.attributeIterator(); it.hasNext();) {
			IAttribute attribute = it.next();
			result.put(attribute.getName(), attribute.getValue());
		}
		Set<String> repeated = new HashSet<>();
		for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
			IElement child = it.next();
			Object value = toJavaDeep(child);
			String name = child.getName();
			if (repeated.contains(name)) {
				((List<Object>) result.get(name)).add(value);
			} else if (result.containsKey(name)) {
				List<Object> list = new ArrayList<>();
				list.add(result.get(name));
				list.add(value);
				result.put(name, list);
				repeated.add(name);
			} else {
				result.put(name, value);
			}
		}
		if (result.isEmpty() && element.getText() != null) {
			return element.getText();
		}
		return result;
	}

	static protected String trimToNull(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		return value.trim();
	}

	static protected Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == boolean.class) {
			return Boolean.class;
		} else if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		} else if (type == char.class) {
			return Character.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == double.class) {
			return Double.class;
		}
		return type;
	}

	private ElementTools() {
		super();
	}
}
