package de.obvara.tools.factory;

import java.util.List;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ArgsElementAdapter;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.reflect.ClassLoaderTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.tag.Tag;

/**
 * Helpers to find factories in the {@link Outlet} and to create objects with them.
 * <p>
 * A factory may be given as an {@link IFactory}, as a factory class, as a class annotated
 * {@link FactoredBy}, as another class (created with its no argument constructor, the args setting
 * its bean properties) or as a string naming a registered factory id or one of these classes.
 */
public class FactoryTools {

	/**
	 * Creates instances of a class that has no factory, with its no argument constructor; the args
	 * set its bean properties.
	 */
	static class ClassFactory<T> extends CommonFactory<T> {

		private final Class<T> clazz;

		ClassFactory(Class<T> clazz) {
			this.clazz = clazz;
		}

		public T createInstance(IArgs args) throws ObjectCreationException {
			T result = ObjectTools.createObject(clazz, null);
			if (args != null) {
				ElementTools.setProperties(result, new ArgsElementAdapter(args), clazz.getClassLoader());
			}
			ObjectTools.initObject(result);
			return result;
		}

		@Override
		public String getId() {
			return clazz.getName();
		}

		public Class<?> getResultType() {
			return clazz;
		}
	}

	/**
	 * Create an object with the factory given by factory (see the class comment). Returns null if
	 * no such factory exists.
	 */
	@SuppressWarnings("unchecked")
	static public <T> T createInstance(Object factory, IArgs args) throws ObjectCreationException {
		IFactory<?> tempFactory = toFactory(factory);
		if (tempFactory == null) {
			return null;
		}
		return (T) tempFactory.createInstance(args);
	}

	/**
	 * True if factory carries every tag as an attribute of the tag's key with the tag's value.
	 */
	static protected boolean hasTags(IFactory<?> factory, List<Tag> tags) {
		if (tags == null || tags.isEmpty()) {
			return true;
		}
		if (!(factory instanceof IAttributeSupport)) {
			return false;
		}
		for (Tag tag : tags) {
			Object value = ((IAttributeSupport) factory).getAttribute(tag.getKey());
			if (value == null || !String.valueOf(value).equals(String.valueOf(tag.getValue()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The factory of the given class: the registered one with this id or class, else a new
	 * instance, which is registered.
	 */
	@SuppressWarnings("rawtypes")
	static public IFactory lookupFactory(Class<?> factoryClass) {
		for (IFactory factory : Outlet.get().lookupFactories(Object.class)) {
			if (factory.getClass() == factoryClass) {
				return factory;
			}
		}
		return Outlet.get().lookupFactory(factoryClass.getName());
	}

	/**
	 * The factory registered as id, or defaultValue.
	 */
	@SuppressWarnings("unchecked")
	static public <T> IFactory<T> lookupFactory(String id, IFactory<T> defaultValue) {
		IFactory<T> result = Outlet.get().lookupFactory(id);
		return result == null ? defaultValue : result;
	}

	/**
	 * The first registered factory creating a type, or null.
	 */
	static public <T> IFactory<T> lookupFactoryFor(Class<T> type) {
		return lookupFactoryFor(type, null);
	}

	/**
	 * The first registered factory creating a type and carrying all tags (see
	 * {@link #hasTags(IFactory, List)}), or null.
	 */
	@SuppressWarnings("unchecked")
	static public <T> IFactory<T> lookupFactoryFor(Class<T> type, List<Tag> tags) {
		for (IFactory<?> factory : Outlet.get().lookupFactories(type)) {
			if (hasTags(factory, tags)) {
				return (IFactory<T>) factory;
			}
		}
		return null;
	}

	/**
	 * The factory described by factory (see the class comment), or null if there is none.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static IFactory<?> toFactory(Object factory) throws ObjectCreationException {
		if (factory == null) {
			return null;
		}
		if (factory instanceof IFactory) {
			return (IFactory<?>) factory;
		}
		if (factory instanceof Class) {
			Class<?> clazz = (Class<?>) factory;
			if (IFactory.class.isAssignableFrom(clazz)) {
				return lookupFactory(clazz);
			}
			FactoredBy factoredBy = clazz.getAnnotation(FactoredBy.class);
			if (factoredBy != null) {
				return toFactory(factoredBy.factory());
			}
			return new ClassFactory(clazz);
		}
		if (factory instanceof String) {
			String name = (String) factory;
			IFactory<?> result = Outlet.get().lookupFactory(name);
			if (result != null) {
				return result;
			}
			Class<?> clazz;
			try {
				clazz = Class.forName(name, true, ClassLoaderTools.defaultClassLoader());
			} catch (ClassNotFoundException | LinkageError e) {
				return null;
			}
			return toFactory(clazz);
		}
		throw new ObjectCreationException("not a factory: " + factory); //$NON-NLS-1$
	}

	private FactoryTools() {
	}

}
