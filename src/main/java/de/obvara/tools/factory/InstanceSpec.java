package de.obvara.tools.factory;

import java.util.Map;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Describes how to obtain an object of type T: either a ready instance, or a factory and the args
 * to create it with.
 * <p>
 * As args a spec reads <code>{factory: ..., args: {...}}</code> or <code>{instance: ...}</code>.
 * The factory may be anything {@link FactoryTools} accepts: an {@link IFactory}, a class or a
 * string naming a registered factory or a class.
 */
public class InstanceSpec<T> {

	public static final String ARG_ARGS = "args"; //$NON-NLS-1$

	public static final String ARG_FACTORY = "factory"; //$NON-NLS-1$

	public static final String ARG_INSTANCE = "instance"; //$NON-NLS-1$

	/** A spec with neither factory nor instance. */
	public static final InstanceSpec<Object> EMPTY_SPEC = new InstanceSpec<Object>(Object.class, null,
			null);

	/**
	 * A spec from args of the form described in the class comment, for objects of any type.
	 */
	static public InstanceSpec<Object> createFromArgs(IArgs args) {
		return createFromArgs(Object.class, args);
	}

	/**
	 * A spec from args (an {@link IArgs} or a Map) of the form described in the class comment, or
	 * null if args is neither.
	 */
	static public <T> InstanceSpec<T> createFromArgs(Class<T> type, Object args) {
		IArgs tempArgs = toArgs(args);
		if (tempArgs == null) {
			return null;
		}
		InstanceSpec<T> result = new InstanceSpec<T>(type, tempArgs.get(ARG_FACTORY),
				toArgs(tempArgs.get(ARG_ARGS)));
		if (tempArgs.isDefined(ARG_INSTANCE)) {
			result.setInstance(tempArgs.get(ARG_INSTANCE));
		}
		return result;
	}

	/**
	 * A spec creating objects with factory from args (empty args if null).
	 */
	static public <T> InstanceSpec<T> createFromFactory(Class<T> type, Object factory, IArgs args) {
		return new InstanceSpec<T>(type, factory, args);
	}

	/**
	 * A spec handing out value.
	 */
	static public <T> InstanceSpec<T> createFromValue(Class<T> type, T value) {
		InstanceSpec<T> result = new InstanceSpec<T>(type, null, null);
		result.setInstance(value);
		return result;
	}

	/**
	 * The spec given by the argument name in args (see {@link #toInstanceSpec(Object, Class)}), or
	 * defaultValue if there is none.
	 */
	static public <T> InstanceSpec<T> get(IArgs args, String name, Class<T> type, InstanceSpec<T> defaultValue) {
		Object value = args == null ? null : ArgTools.getObject(args, name, null);
		InstanceSpec<T> result = toInstanceSpec(value, type);
		return result == null ? defaultValue : result;
	}

	/**
	 * The object given by the argument name in args, or null if there is none.
	 */
	static public <T> T getAsInstance(IArgs args, String name, Class<T> type) throws ObjectCreationException {
		return getAsInstance(args, name, type, null);
	}

	/**
	 * The object given by the argument name in args, or defaultValue if there is none.
	 */
	static public <T> T getAsInstance(IArgs args, String name, Class<T> type, T defaultValue)
			throws ObjectCreationException {
		InstanceSpec<T> spec = get(args, name, type, null);
		if (spec == null) {
			return defaultValue;
		}
		return spec.createInstance();
	}

	/**
	 * True if args names a factory or an instance.
	 */
	static public boolean isInstanceSpec(IArgs args) {
		return args != null && (args.isDefined(ARG_FACTORY) || args.isDefined(ARG_INSTANCE));
	}

	/**
	 * Put spec into args as name, in its args form.
	 */
	static public void put(IArgs args, String name, InstanceSpec<?> spec) {
		args.put(name, spec == null ? null : spec.toArgs());
	}

	static private IArgs toArgs(Object value) {
		if (value instanceof IArgs) {
			return (IArgs) value;
		}
		if (value instanceof Map) {
			return ArgTools.toArgs(value);
		}
		return null;
	}

	/**
	 * A spec from value: a spec itself, args or a Map in spec form, an instance of type, a factory
	 * (an {@link IFactory}, a class or a string). When type is Object, a factory is taken as
	 * factory rather than as instance. Null if value is none of these.
	 */
	@SuppressWarnings("unchecked")
	static public <T> InstanceSpec<T> toInstanceSpec(Object value, Class<T> type) {
		if (value == null) {
			return null;
		}
		if (value instanceof InstanceSpec) {
			return (InstanceSpec<T>) value;
		}
		if (value instanceof IArgs || value instanceof Map) {
			return createFromArgs(type, value);
		}
		if (type != Object.class && type.isInstance(value)) {
			return createFromValue(type, type.cast(value));
		}
		if (value instanceof IFactory || value instanceof Class || value instanceof String) {
			return createFromFactory(type, value, null);
		}
		if (type.isInstance(value)) {
			return createFromValue(type, type.cast(value));
		}
		return null;
	}

	private IArgs args;

	private Object factory;

	private Object instance;

	private boolean instanceDefined;

	private final Class<T> type;

	protected InstanceSpec(Class<T> type, Object factory, IArgs args) {
		this.type = type;
		this.factory = factory;
		this.args = args == null ? Args.create() : args;
	}

	/**
	 * A copy of this spec with the same factory and instance and a copy of the args (nested args
	 * are copied too), so changes to the copy's args do not reach this spec.
	 */
	public InstanceSpec<T> copy() {
		InstanceSpec<T> result = new InstanceSpec<T>(type, factory, args.copy());
		if (instanceDefined) {
			result.setInstance(instance);
		}
		return result;
	}

	/**
	 * The instance if one is given, else a new object from the factory and the args.
	 */
	public T createInstance() throws ObjectCreationException {
		Object result;
		if (instanceDefined) {
			result = instance;
		} else {
			IFactory<?> tempFactory = getRealFactory();
			if (tempFactory == null) {
				throw new ObjectCreationException("no factory given for " + type.getName()); //$NON-NLS-1$
			}
			result = tempFactory.createInstance(getArgs());
		}
		if (result != null && !type.isInstance(result)) {
			throw new ObjectCreationException(result.getClass().getName() + " is no " + type.getName()); //$NON-NLS-1$
		}
		return type.cast(result);
	}

	public IArgs getArgs() {
		return args;
	}

	/**
	 * The factory as given: an {@link IFactory}, a class, a string or null.
	 */
	public Object getFactory() {
		return factory;
	}

	/**
	 * The factory this spec creates with, or null if none is given.
	 *
	 * @throws ObjectCreationException
	 *             if the given factory cannot be found
	 */
	@SuppressWarnings("rawtypes")
	public IFactory getRealFactory() throws ObjectCreationException {
		if (factory == null) {
			return null;
		}
		IFactory<?> result = FactoryTools.toFactory(factory);
		if (result == null) {
			throw new ObjectCreationException("factory '" + factory + "' not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * True if no instance is given.
	 */
	public boolean isInstanceUndefined() {
		return !instanceDefined;
	}

	public void setFactory(Object factory) {
		this.factory = factory;
	}

	protected void setInstance(Object instance) {
		this.instance = instance;
		this.instanceDefined = true;
	}

	/**
	 * This spec in args form (see the class comment).
	 */
	public IArgs toArgs() {
		IArgs result = Args.create();
		if (factory != null) {
			result.put(ARG_FACTORY, factory);
		}
		result.put(ARG_ARGS, args);
		if (instanceDefined) {
			result.put(ARG_INSTANCE, instance);
		}
		return result;
	}

	@Override
	public String toString() {
		return "InstanceSpec " + (instanceDefined ? "instance " + instance : "factory " + factory); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
