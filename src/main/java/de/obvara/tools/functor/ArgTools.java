package de.obvara.tools.functor;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;

import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Tools for reading, converting and writing {@link IArgs}.
 * <p>
 * <b>Lookup.</b> An argument <code>name</code> is first looked up as it is (a name may contain
 * dots). If there is no such entry, the name is read as a path "a.b.c": each segment selects an
 * entry of nested {@link IArgs} or {@link Map} values, or a position in nested positional args,
 * {@link List}s or arrays when the segment is a number.
 * <p>
 * <b>Conversion.</b> The <code>getX(args, name, default)</code> methods return the default when
 * the argument is missing or null and convert other values to the requested type (text is parsed;
 * empty text counts as missing, except for {@link #getString(IArgs, String, String)}). A value
 * that cannot be converted gives the default, except for the <code>...Strict</code> methods (and
 * {@link #get(IArgs, String, Class, Supplier)}, {@link #getValue(IArgs, String, Class, Object)},
 * {@link #getClass(IArgs, String, Class)}), which then throw an {@link IllegalArgumentException}
 * naming the argument.
 */
public class ArgTools {

	private static final String PATH_SEPARATOR = "."; //$NON-NLS-1$

	private static final Object[][] PRIMITIVES = { { boolean.class, Boolean.class }, { byte.class, Byte.class },
			{ short.class, Short.class }, { int.class, Integer.class }, { long.class, Long.class },
			{ float.class, Float.class }, { double.class, Double.class }, { char.class, Character.class } };

	static protected IllegalArgumentException argumentInvalid(String name, Object value, Throwable cause) {
		return new IllegalArgumentException("argument '" + name + "' invalid: " + value, cause); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static protected Class<?> boxed(Class<?> type) {
		if (type.isPrimitive()) {
			for (Object[] pair : PRIMITIVES) {
				if (pair[0] == type) {
					return (Class<?>) pair[1];
				}
			}
		}
		return type;
	}

	/**
	 * Converts <code>value</code> to <code>type</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             if this is not possible.
	 */
	static protected Object convert(String name, Object value, Class<?> type) {
		if (value == null || type == null) {
			return value;
		}
		Class<?> target = boxed(type);
		if (target.isInstance(value)) {
			return value;
		}
		if (target == String.class) {
			return toStringValue(value);
		}
		if (target == Boolean.class) {
			return toBoolean(name, value, null, true);
		}
		if (Number.class.isAssignableFrom(target) && (value instanceof Number || value instanceof String)) {
			Number number = toNumber(name, value, true);
			if (number == null) {
				return null;
			}
			if (target == Integer.class) {
				return number.intValue();
			} else if (target == Long.class) {
				return number.longValue();
			} else if (target == Float.class) {
				return number.floatValue();
			} else if (target == Double.class) {
				return number.doubleValue();
			} else if (target == Short.class) {
				return number.shortValue();
			} else if (target == Byte.class) {
				return number.byteValue();
			}
		}
		if (target == Date.class) {
			return toDate(name, value, null, true);
		}
		if (target == URL.class) {
			return toUrlStrict(name, value, null);
		}
		if (target == URI.class) {
			return toUri(name, value, null, true);
		}
		if (target == Class.class && value instanceof String) {
			return toClass(name, (String) value, null);
		}
		if (target == char[].class && value instanceof String) {
			return ((String) value).toCharArray();
		}
		if (target == IArgs.class) {
			IArgs result = toArgs(value);
			if (result != null) {
				return result;
			}
		}
		if (target == List.class && (value instanceof IArgs || value instanceof Collection)) {
			return toListValue(value);
		}
		if (target == Map.class && value instanceof IArgs) {
			return toMap((IArgs) value);
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.length() == 0) {
				return null;
			}
			if (target.isEnum()) {
				for (Object constant : target.getEnumConstants()) {
					if (((Enum<?>) constant).name().equalsIgnoreCase(text)) {
						return constant;
					}
				}
				throw argumentInvalid(name, value, null);
			}
			// a static factory (valueOf/parse) or a constructor taking the text
			for (String methodName : new String[] { "valueOf", "parse" }) { //$NON-NLS-1$ //$NON-NLS-2$
				for (Class<?> parameterType : new Class<?>[] { String.class, CharSequence.class }) {
					try {
						Method method = target.getMethod(methodName, parameterType);
						if (Modifier.isStatic(method.getModifiers()) && target.isAssignableFrom(method.getReturnType())) {
							return method.invoke(null, text);
						}
					} catch (NoSuchMethodException e) {
						// try the next
					} catch (Exception e) {
						throw argumentInvalid(name, value, e);
					}
				}
			}
			try {
				Constructor<?> constructor = target.getConstructor(String.class);
				return constructor.newInstance(text);
			} catch (NoSuchMethodException e) {
				// not convertible
			} catch (Exception e) {
				throw argumentInvalid(name, value, e);
			}
		}
		throw new IllegalArgumentException("argument '" + name + "' is no " + type.getName() + ": " + value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * New empty args.
	 */
	static public IArgs createArgs() {
		return Args.create();
	}

	/**
	 * Expands all text values in <code>args</code> and its nested args (in place) with
	 * <code>evaluator</code>; the args are the context of the evaluation.
	 * 
	 * @return <code>args</code>
	 * @throws IllegalArgumentException
	 *             if a value cannot be evaluated.
	 */
	static public IArgs expandDeep(IArgs args, IStringEvaluator evaluator) {
		if (args == null || evaluator == null) {
			return args;
		}
		expandDeep(args, args, evaluator, ""); //$NON-NLS-1$
		return args;
	}

	static protected void expandDeep(IArgs args, IArgs context, IStringEvaluator evaluator, String prefix) {
		int index = 0;
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext(); index++) {
			IArgs.IBinding binding = it.next();
			Object value = binding.getValue();
			String name = binding.getName() == null ? String.valueOf(index) : binding.getName();
			if (value instanceof IArgs) {
				expandDeep((IArgs) value, context, evaluator, prefix(prefix, name));
			} else if (value instanceof String) {
				Object expanded;
				try {
					expanded = evaluator.evaluate((String) value, context);
				} catch (Exception e) {
					throw new IllegalArgumentException("argument '" + prefix(prefix, name) //$NON-NLS-1$
							+ "' cannot be expanded: " + e.getMessage(), e); //$NON-NLS-1$
				}
				if (binding.getName() != null) {
					args.put(binding.getName(), expanded);
				} else if (binding instanceof Args.Binding) {
					((Args.Binding) binding).setValue(expanded);
				}
			}
		}
	}

	/**
	 * The argument <code>name</code> converted to <code>type</code>, or the value of
	 * <code>defaultValue</code> (which may be null) if it is missing.
	 * 
	 * @throws IllegalArgumentException
	 *             if the argument cannot be converted.
	 */
	@SuppressWarnings("unchecked")
	static public <T> T get(IArgs args, String name, Class<T> type, Supplier<? extends T> defaultValue) {
		Object value = convert(name, lookup(args, name), type);
		if (value == null) {
			return defaultValue == null ? null : defaultValue.get();
		}
		return (T) value;
	}

	/**
	 * The argument <code>name</code> as args; maps and lists are converted, text is parsed as
	 * JSON.
	 */
	static public IArgs getArgs(IArgs args, String name, IArgs defaultValue) {
		Object value = lookup(args, name);
		if (value == null || (value instanceof String && ((String) value).trim().length() == 0)) {
			return defaultValue;
		}
		try {
			IArgs result = toArgs(value);
			return result == null ? defaultValue : result;
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	/**
	 * The argument <code>name</code> as boolean. Text "true", "yes", "on", "1" is true, "false",
	 * "no", "off", "0" is false (case ignored); a number is true when it is not 0.
	 */
	static public boolean getBool(IArgs args, String name, boolean defaultValue) {
		return toBoolean(name, lookup(args, name), defaultValue, false);
	}

	/**
	 * Same as {@link #getBool(IArgs, String, boolean)}.
	 */
	static public boolean getBoolean(IArgs args, String name, boolean defaultValue) {
		return getBool(args, name, defaultValue);
	}

	/**
	 * As {@link #getBool(IArgs, String, boolean)}, but a value that is no boolean is an error.
	 */
	static public boolean getBoolStrict(IArgs args, String name, boolean defaultValue) {
		return toBoolean(name, lookup(args, name), defaultValue, true);
	}

	/**
	 * The argument <code>name</code> as bytes; text is read as Base64.
	 */
	static public byte[] getByteArray(IArgs args, String name, byte[] defaultValue) {
		Object value = lookup(args, name);
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		if (value instanceof String && ((String) value).trim().length() > 0) {
			try {
				return Base64.decode((String) value);
			} catch (IllegalArgumentException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * The argument <code>name</code> as characters (text, characters or a {@link Secret}).
	 */
	static public char[] getCharArray(IArgs args, String name, char[] defaultValue) {
		Object value = lookup(args, name);
		if (value instanceof char[]) {
			return (char[]) value;
		}
		if (value instanceof String) {
			return ((String) value).toCharArray();
		}
		if (value instanceof Secret) {
			return ((Secret) value).getChars();
		}
		return defaultValue;
	}

	/**
	 * The argument <code>name</code> as class; text is a class name.
	 * 
	 * @throws IllegalArgumentException
	 *             if the class is not found.
	 */
	static public <T> Class<T> getClass(IArgs args, String name, Class<T> defaultValue) {
		return getClass(args, name, defaultValue, null);
	}

	/**
	 * As {@link #getClass(IArgs, String, Class)}, loading class names with <code>loader</code>
	 * (null: the context class loader).
	 */
	@SuppressWarnings("unchecked")
	static public <T> Class<T> getClass(IArgs args, String name, Class<T> defaultValue, ClassLoader loader) {
		Object value = lookup(args, name);
		if (value instanceof Class) {
			return (Class<T>) value;
		}
		if (value instanceof String && ((String) value).trim().length() > 0) {
			return (Class<T>) toClass(name, ((String) value).trim(), loader);
		}
		return defaultValue;
	}

	/**
	 * The argument <code>name</code> as date: a date, calendar, instant, milliseconds since
	 * 1970 or ISO 8601 text (a date/time without zone is local time).
	 */
	static public Date getDate(IArgs args, String name, Date defaultValue) {
		return toDate(name, lookup(args, name), defaultValue, false);
	}

	/**
	 * The argument <code>name</code> as item of the enumeration <code>meta</code>, or the
	 * enumeration's default.
	 */
	@SuppressWarnings("unchecked")
	static public <T extends EnumItem> T getEnumItem(IArgs args, EnumMeta<?> meta, String name) {
		return getEnumItem(args, meta, name, (T) meta.getDefault());
	}

	/**
	 * The argument <code>name</code> as item of the enumeration <code>meta</code> (an item or its
	 * id); an unknown id gives the default.
	 */
	@SuppressWarnings("unchecked")
	static public <T extends EnumItem> T getEnumItem(IArgs args, EnumMeta<?> meta, String name, T defaultValue) {
		Object value = lookup(args, name);
		if (value instanceof EnumItem) {
			return (T) value;
		}
		if (value == null || String.valueOf(value).trim().length() == 0) {
			return defaultValue;
		}
		EnumItem item = meta.getItem(String.valueOf(value).trim());
		return item == null ? defaultValue : (T) item;
	}

	/**
	 * As {@link #getEnumItem(IArgs, EnumMeta, String, EnumItem)}, the default given by its id
	 * (null if there is no such item).
	 */
	@SuppressWarnings("unchecked")
	static public <T extends EnumItem> T getEnumItem(IArgs args, EnumMeta<?> meta, String name, String defaultId) {
		return getEnumItem(args, meta, name, defaultId == null ? null : (T) meta.getItem(defaultId));
	}

	/**
	 * As {@link #getEnumItem(IArgs, EnumMeta, String)}, but an unknown id is an error.
	 */
	@SuppressWarnings("unchecked")
	static public <T extends EnumItem> T getEnumItemStrict(IArgs args, EnumMeta<?> meta, String name) {
		Object value = lookup(args, name);
		if (value instanceof EnumItem) {
			return (T) value;
		}
		if (value == null || String.valueOf(value).trim().length() == 0) {
			return (T) meta.getDefault();
		}
		EnumItem item = meta.getItem(String.valueOf(value).trim());
		if (item == null) {
			throw argumentInvalid(name, value, null);
		}
		return (T) item;
	}

	static public float getFloat(IArgs args, String name, float defaultValue) {
		Number number = toNumber(name, lookup(args, name), false);
		return number == null ? defaultValue : number.floatValue();
	}

	static public float getFloatStrict(IArgs args, String name, float defaultValue) {
		Number number = toNumber(name, lookup(args, name), true);
		return number == null ? defaultValue : number.floatValue();
	}

	static public int getInt(IArgs args, String name, int defaultValue) {
		Number number = toNumber(name, lookup(args, name), false);
		return number == null ? defaultValue : number.intValue();
	}

	static public int getIntStrict(IArgs args, String name, int defaultValue) {
		Number number = toNumber(name, lookup(args, name), true);
		return number == null ? defaultValue : number.intValue();
	}

	/**
	 * The argument <code>name</code> as list: a list, the values of positional args, a collection
	 * or an array, comma separated text, or else a list of the single value.
	 */
	@SuppressWarnings("unchecked")
	static public <T> List<T> getList(IArgs args, String name, List<T> defaultValue) {
		Object value = lookup(args, name);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof List) {
			return (List<T>) value;
		}
		if (value instanceof String) {
			List<T> result = new ArrayList<>();
			for (String item : ((String) value).split(",")) { //$NON-NLS-1$
				if (item.trim().length() > 0) {
					result.add((T) item.trim());
				}
			}
			return result;
		}
		return (List<T>) toListValue(value);
	}

	/**
	 * The argument <code>name</code> as locator: a locator, or a locator description (text or
	 * args) created with <code>factory</code>. Gives the default if none can be created.
	 */
	static public ILocator getLocator(IArgs args, String name, ILocator defaultValue, ILocatorFactory factory) {
		Object value = lookup(args, name);
		if (value instanceof ILocator) {
			return (ILocator) value;
		}
		if (value == null || (value instanceof String && ((String) value).trim().length() == 0)) {
			return defaultValue;
		}
		ILocator result;
		try {
			result = LocatorTools.createLocator(toArgsValue(value), factory, null);
		} catch (Exception e) {
			return defaultValue;
		}
		return result == null ? defaultValue : result;
	}

	static public long getLong(IArgs args, String name, long defaultValue) {
		Number number = toNumber(name, lookup(args, name), false);
		return number == null ? defaultValue : number.longValue();
	}

	static public long getLongStrict(IArgs args, String name, long defaultValue) {
		Number number = toNumber(name, lookup(args, name), true);
		return number == null ? defaultValue : number.longValue();
	}

	/**
	 * The argument <code>name</code> as map (a map or named args).
	 */
	@SuppressWarnings("unchecked")
	static public <K, V> Map<K, V> getMap(IArgs args, String name, Map<K, V> defaultValue) {
		Object value = lookup(args, name);
		if (value instanceof Map) {
			return (Map<K, V>) value;
		}
		if (value instanceof IArgs) {
			return (Map<K, V>) toMap((IArgs) value);
		}
		return defaultValue;
	}

	/**
	 * The argument <code>name</code> as it is.
	 */
	static public Object getObject(IArgs args, String name, Object defaultValue) {
		Object value = lookup(args, name);
		return value == null ? defaultValue : value;
	}

	/**
	 * The value at <code>path</code> ("a.b.c", see the class description), null if there is
	 * none.
	 */
	static public Object getPath(IArgs args, String path) {
		return lookup(args, path);
	}

	/**
	 * The argument <code>name</code> as point: a point, args with "x" and "y", a list of two
	 * numbers or text with two numbers ("10 20", "10,20", "10;20" or "10x20").
	 */
	static public Point2D getPoint(IArgs args, String name, Point2D defaultValue) {
		Object value = lookup(args, name);
		if (value instanceof Point2D) {
			return (Point2D) value;
		}
		if (value instanceof Map) {
			value = toArgsValue(value);
		}
		if (value instanceof IArgs) {
			IArgs point = (IArgs) value;
			if (point.isDefined("x") || point.isDefined("y")) { //$NON-NLS-1$ //$NON-NLS-2$
				Number x = toNumber(name, point.get("x"), false); //$NON-NLS-1$
				Number y = toNumber(name, point.get("y"), false); //$NON-NLS-1$
				return x == null || y == null ? defaultValue : new Point2D.Float(x.floatValue(), y.floatValue());
			}
			value = toListValue(point);
		}
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			if (list.size() != 2) {
				return defaultValue;
			}
			Number x = toNumber(name, list.get(0), false);
			Number y = toNumber(name, list.get(1), false);
			return x == null || y == null ? defaultValue : new Point2D.Float(x.floatValue(), y.floatValue());
		}
		if (value instanceof String) {
			String[] parts = ((String) value).trim().split("\\s*[,;xX*\\s]\\s*"); //$NON-NLS-1$
			if (parts.length != 2) {
				return defaultValue;
			}
			try {
				return new Point2D.Float(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * The argument <code>name</code> as {@link Secret} (a secret, characters, or text in the
	 * encoded form of {@link Secret#parse(String)}). Never null: a missing argument without a
	 * default gives {@link Secret#EMPTY}.
	 */
	static public Secret getSecretHide(IArgs args, String name, Secret defaultValue) {
		Object value = lookup(args, name);
		Secret result = null;
		if (value instanceof Secret) {
			result = (Secret) value;
		} else if (value instanceof char[]) {
			result = new Secret((char[]) value);
		} else if (value instanceof String && ((String) value).length() > 0) {
			result = Secret.parse((String) value);
		}
		if (result == null) {
			result = defaultValue;
		}
		return result == null ? Secret.EMPTY : result;
	}

	/**
	 * The argument <code>name</code> as text; other values give their string form.
	 */
	static public String getString(IArgs args, String name, String defaultValue) {
		Object value = lookup(args, name);
		if (value == null) {
			return defaultValue;
		}
		return toStringValue(value);
	}

	static public URI getUriStrict(IArgs args, String name, URI defaultValue) {
		return toUri(name, lookup(args, name), defaultValue, true);
	}

	static public URL getUrlStrict(IArgs args, String name, URL defaultValue) {
		return toUrlStrict(name, lookup(args, name), defaultValue);
	}

	/**
	 * The argument <code>name</code> converted to <code>type</code>, or
	 * <code>defaultValue</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             if the argument cannot be converted.
	 */
	static public Object getValue(IArgs args, String name, Class<?> type, Object defaultValue) {
		Object value = convert(name, lookup(args, name), type);
		return value == null ? defaultValue : value;
	}

	/**
	 * True if there is a (non null) value at <code>path</code>.
	 */
	static public boolean isDefined(IArgs args, String path) {
		return lookup(args, path) != null;
	}

	static protected Object lookup(IArgs args, String name) {
		if (args == null || name == null) {
			return null;
		}
		if (args.isDefined(name) || !name.contains(PATH_SEPARATOR)) {
			return args.get(name);
		}
		Object current = args;
		for (String segment : name.split("\\.")) { //$NON-NLS-1$
			current = lookupSegment(current, segment);
			if (current == null) {
				return null;
			}
		}
		return current;
	}

	static protected Object lookupSegment(Object container, String segment) {
		if (container instanceof IArgs) {
			IArgs args = (IArgs) container;
			if (args.isDefined(segment)) {
				return args.get(segment);
			}
			int index = toIndex(segment);
			return index < 0 ? null : args.get(index);
		}
		if (container instanceof Map) {
			return ((Map<?, ?>) container).get(segment);
		}
		int index = toIndex(segment);
		if (index < 0) {
			return null;
		}
		if (container instanceof List) {
			List<?> list = (List<?>) container;
			return index < list.size() ? list.get(index) : null;
		}
		if (container instanceof Object[]) {
			Object[] array = (Object[]) container;
			return index < array.length ? array[index] : null;
		}
		return null;
	}

	/**
	 * The name <code>name</code> below <code>prefix</code>: "prefix.name", or just the name if
	 * the prefix is empty.
	 */
	static public String prefix(String prefix, String name) {
		if (prefix == null || prefix.length() == 0) {
			return name;
		}
		return prefix + PATH_SEPARATOR + name;
	}

	/**
	 * Puts all entries of <code>source</code> (args or map) into <code>target</code>; named
	 * entries replace those of the same name, positional entries are appended.
	 * 
	 * @return <code>target</code>
	 */
	static public IArgs putAll(IArgs target, Object source) {
		IArgs sourceArgs = toArgsSource(source);
		if (sourceArgs == null) {
			return target;
		}
		for (IArgs.IBinding binding : sourceArgs) {
			if (binding.getName() == null) {
				target.add(binding.getValue());
			} else {
				target.put(binding.getName(), binding.getValue());
			}
		}
		return target;
	}

	/**
	 * As {@link #putAll(IArgs, Object)}, but where both values of a name are args they are merged
	 * (recursively) instead of replaced. Args taken over from <code>source</code> are copied.
	 * 
	 * @return <code>target</code>
	 */
	static public IArgs putAllDeep(IArgs target, Object source) {
		putAllDeep(target, source, false);
		return target;
	}

	static protected void putAllDeep(IArgs target, Object source, boolean ifAbsent) {
		IArgs sourceArgs = toArgsSource(source);
		if (sourceArgs == null) {
			return;
		}
		for (IArgs.IBinding binding : sourceArgs) {
			Object value = binding.getValue();
			if (value instanceof Map) {
				value = toArgsValue(value);
			}
			String name = binding.getName();
			if (name == null) {
				if (!ifAbsent) {
					target.add(value instanceof IArgs ? ((IArgs) value).copy() : value);
				}
				continue;
			}
			Object existing = target.get(name);
			if (existing instanceof Map) {
				existing = toArgsValue(existing);
				target.put(name, existing);
			}
			if (existing instanceof IArgs && value instanceof IArgs) {
				putAllDeep((IArgs) existing, value, ifAbsent);
			} else if (!ifAbsent || !target.isDefined(name) || existing == null) {
				target.put(name, value instanceof IArgs ? ((IArgs) value).copy() : value);
			}
		}
	}

	/**
	 * Puts the named entries of <code>source</code> (args or map) that <code>target</code> does
	 * not define (or define as null).
	 * 
	 * @return <code>target</code>
	 */
	static public IArgs putAllIfAbsent(IArgs target, Object source) {
		IArgs sourceArgs = toArgsSource(source);
		if (sourceArgs == null) {
			return target;
		}
		for (IArgs.IBinding binding : sourceArgs) {
			if (binding.getName() != null && (!target.isDefined(binding.getName()) || target.get(binding.getName()) == null)) {
				target.put(binding.getName(), binding.getValue());
			}
		}
		return target;
	}

	/**
	 * As {@link #putAllIfAbsent(IArgs, Object)}, but nested args are merged recursively.
	 * 
	 * @return <code>target</code>
	 */
	static public IArgs putAllIfAbsentDeep(IArgs target, Object source) {
		putAllDeep(target, source, true);
		return target;
	}

	/**
	 * Puts <code>value</code> at <code>path</code> ("a.b.c"), creating the nested args on the
	 * way. A map on the way is replaced by args with its entries, any other value on the way by
	 * new args.
	 */
	static public void putPath(IArgs args, String path, Object value) {
		String[] segments = path.split("\\."); //$NON-NLS-1$
		IArgs current = args;
		for (int i = 0; i < segments.length - 1; i++) {
			Object next = current.get(segments[i]);
			if (next instanceof Map) {
				next = toArgsValue(next);
				current.put(segments[i], next);
			} else if (!(next instanceof IArgs)) {
				next = Args.create();
				current.put(segments[i], next);
			}
			current = (IArgs) next;
		}
		current.put(segments[segments.length - 1], value);
	}

	/**
	 * {@link #putPath(IArgs, String, Object)} if there is no value at <code>path</code> yet.
	 */
	static public void putPathIfAbsent(IArgs args, String path, Object value) {
		if (lookup(args, path) == null) {
			putPath(args, path, value);
		}
	}

	/**
	 * Converts <code>value</code> to args: args stay as they are, maps, collections and arrays
	 * are converted (deep), text is parsed as JSON. Null gives null.
	 * 
	 * @throws IllegalArgumentException
	 *             if the value cannot be converted.
	 */
	static public IArgs toArgs(Object value) {
		if (value == null || value instanceof IArgs) {
			return (IArgs) value;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.length() == 0) {
				return Args.create();
			}
			Object parsed;
			try {
				parsed = new ObjectMapper().readValue(text, Object.class);
			} catch (Exception e) {
				throw new IllegalArgumentException("not an argument list: " + text, e); //$NON-NLS-1$
			}
			Object result = toArgsValue(parsed);
			if (result instanceof IArgs) {
				return (IArgs) result;
			}
			throw new IllegalArgumentException("not an argument list: " + text); //$NON-NLS-1$
		}
		Object result = toArgsValue(value);
		if (result instanceof IArgs) {
			return (IArgs) result;
		}
		throw new IllegalArgumentException("not an argument list: " + value); //$NON-NLS-1$
	}

	static protected IArgs toArgsSource(Object source) {
		if (source == null) {
			return null;
		}
		return toArgs(source);
	}

	/**
	 * The one line form of <code>args</code>: <code>{a=1, b={c=2}, x}</code> (positional
	 * entries without name).
	 */
	static public String toArgString(IArgs args) {
		if (args == null) {
			return "null"; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder("{"); //$NON-NLS-1$
		boolean first = true;
		for (IArgs.IBinding binding : args) {
			if (!first) {
				sb.append(", "); //$NON-NLS-1$
			}
			first = false;
			if (binding.getName() != null) {
				sb.append(binding.getName()).append('=');
			}
			Object value = binding.getValue();
			sb.append(value instanceof IArgs ? toArgString((IArgs) value) : String.valueOf(value));
		}
		return sb.append('}').toString();
	}

	/**
	 * Converts maps, collections and arrays in <code>value</code> (deep) to args; other values
	 * stay as they are.
	 */
	static public Object toArgsValue(Object value) {
		if (value instanceof Map) {
			Args result = Args.create();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				result.put(entry.getKey() == null ? null : String.valueOf(entry.getKey()), toArgsValue(entry.getValue()));
			}
			return result;
		}
		if (value instanceof Collection || value instanceof Object[]) {
			Collection<?> collection = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
			Args result = Args.create();
			for (Object item : collection) {
				result.add(toArgsValue(item));
			}
			return result;
		}
		return value;
	}

	static protected Boolean toBoolean(String name, Object value, Boolean defaultValue, boolean strict) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof String) {
			String text = ((String) value).trim().toLowerCase();
			if (text.length() == 0) {
				return defaultValue;
			}
			switch (text) {
			case "true": //$NON-NLS-1$
			case "yes": //$NON-NLS-1$
			case "on": //$NON-NLS-1$
			case "1": //$NON-NLS-1$
				return Boolean.TRUE;
			case "false": //$NON-NLS-1$
			case "no": //$NON-NLS-1$
			case "off": //$NON-NLS-1$
			case "0": //$NON-NLS-1$
				return Boolean.FALSE;
			default:
				break;
			}
		}
		if (strict) {
			throw argumentInvalid(name, value, null);
		}
		return defaultValue;
	}

	static protected Class<?> toClass(String name, String className, ClassLoader classLoader) {
		try {
			ClassLoader loader = classLoader != null ? classLoader : Thread.currentThread().getContextClassLoader();
			return Class.forName(className, true, loader == null ? ArgTools.class.getClassLoader() : loader);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new IllegalArgumentException("argument '" + name + "': class " + className + " not found", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	static protected Date toDate(String name, Object value, Date defaultValue, boolean strict) {
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Calendar) {
			return ((Calendar) value).getTime();
		}
		if (value instanceof Instant) {
			return Date.from((Instant) value);
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		if (value instanceof String && ((String) value).trim().length() > 0) {
			String text = ((String) value).trim();
			try {
				return Date.from(OffsetDateTime.parse(text).toInstant());
			} catch (DateTimeParseException e) {
				// next form
			}
			try {
				return Date.from(ZonedDateTime.parse(text).toInstant());
			} catch (DateTimeParseException e) {
				// next form
			}
			try {
				return Date.from(LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant());
			} catch (DateTimeParseException e) {
				// next form
			}
			try {
				return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
			} catch (DateTimeParseException e) {
				// not a date
			}
			if (strict) {
				throw argumentInvalid(name, value, null);
			}
			return defaultValue;
		}
		if (value != null && strict) {
			throw argumentInvalid(name, value, null);
		}
		return defaultValue;
	}

	static protected int toIndex(String segment) {
		if (segment.length() == 0 || segment.length() > 9) {
			return -1;
		}
		for (int i = 0; i < segment.length(); i++) {
			if (!Character.isDigit(segment.charAt(i))) {
				return -1;
			}
		}
		return Integer.parseInt(segment);
	}

	/**
	 * The values of <code>args</code> in order.
	 */
	static public List<Object> toList(IArgs args) {
		List<Object> result = new ArrayList<>();
		if (args != null) {
			for (IArgs.IBinding binding : args) {
				result.add(binding.getValue());
			}
		}
		return result;
	}

	static protected List<?> toListValue(Object value) {
		if (value instanceof List) {
			return (List<?>) value;
		}
		if (value instanceof IArgs) {
			return toList((IArgs) value);
		}
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		if (value instanceof Object[]) {
			return new ArrayList<>(Arrays.asList((Object[]) value));
		}
		return new ArrayList<>(Collections.singletonList(value));
	}

	/**
	 * The entries of <code>args</code> as (modifiable) map; positional entries are keyed by
	 * their position. Nested values stay as they are.
	 */
	static public Map<String, Object> toMap(IArgs args) {
		Map<String, Object> result = new LinkedHashMap<>();
		if (args != null) {
			int index = 0;
			for (IArgs.IBinding binding : args) {
				result.put(binding.getName() == null ? String.valueOf(index) : binding.getName(), binding.getValue());
				index++;
			}
		}
		return result;
	}

	/**
	 * The leaf values of <code>args</code> and its nested args, keyed by their path ("a.b.c").
	 */
	static public Map<String, Object> toMapDeepFlat(IArgs args) {
		Map<String, Object> result = new LinkedHashMap<>();
		toMapDeepFlat(args, "", result); //$NON-NLS-1$
		return result;
	}

	static protected void toMapDeepFlat(IArgs args, String prefix, Map<String, Object> result) {
		if (args == null) {
			return;
		}
		int index = 0;
		for (IArgs.IBinding binding : args) {
			String key = prefix(prefix, binding.getName() == null ? String.valueOf(index) : binding.getName());
			Object value = binding.getValue();
			if (value instanceof Map) {
				value = toArgsValue(value);
			}
			if (value instanceof IArgs) {
				toMapDeepFlat((IArgs) value, key, result);
			} else {
				result.put(key, value);
			}
			index++;
		}
	}

	static protected Number toNumber(String name, Object value, boolean strict) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.length() == 0) {
				return null;
			}
			try {
				return Long.valueOf(text);
			} catch (NumberFormatException e) {
				// maybe a decimal
			}
			try {
				return Double.valueOf(text);
			} catch (NumberFormatException e) {
				// no number
			}
		}
		if (strict) {
			throw argumentInvalid(name, value, null);
		}
		return null;
	}

	/**
	 * A multi line form of <code>args</code> for logging: one "name = value" line per entry,
	 * nested args indented below their name, each line starting with <code>indent</code>.
	 */
	static public String toPrintString(IArgs args, String indent) {
		StringBuilder sb = new StringBuilder();
		toPrintString(sb, args, indent == null ? "" : indent); //$NON-NLS-1$
		return sb.toString();
	}

	static protected void toPrintString(StringBuilder sb, IArgs args, String indent) {
		if (args == null) {
			return;
		}
		int index = 0;
		for (IArgs.IBinding binding : args) {
			String name = binding.getName() == null ? "[" + index + "]" : binding.getName(); //$NON-NLS-1$ //$NON-NLS-2$
			Object value = binding.getValue();
			sb.append(indent).append(name);
			if (value instanceof IArgs) {
				sb.append('\n');
				toPrintString(sb, (IArgs) value, indent + "  "); //$NON-NLS-1$
			} else {
				sb.append(" = ").append(value).append('\n'); //$NON-NLS-1$
			}
			index++;
		}
	}

	/**
	 * Same as {@link #toPrintString(IArgs, String)}.
	 */
	static public String toString(IArgs args, String indent) {
		return toPrintString(args, indent);
	}

	static protected String toStringValue(Object value) {
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof char[]) {
			return new String((char[]) value);
		}
		if (value instanceof IArgs) {
			return toArgString((IArgs) value);
		}
		return String.valueOf(value);
	}

	static protected URI toUri(String name, Object value, URI defaultValue, boolean strict) {
		if (value instanceof URI) {
			return (URI) value;
		}
		if (value instanceof URL) {
			try {
				return ((URL) value).toURI();
			} catch (URISyntaxException e) {
				if (strict) {
					throw argumentInvalid(name, value, e);
				}
				return defaultValue;
			}
		}
		if (value == null || String.valueOf(value).trim().length() == 0) {
			return defaultValue;
		}
		try {
			return new URI(String.valueOf(value).trim());
		} catch (URISyntaxException e) {
			if (strict) {
				throw argumentInvalid(name, value, e);
			}
			return defaultValue;
		}
	}

	/**
	 * <code>value</code> (named <code>name</code>) as URL; a missing value or one that is no URL
	 * gives the default.
	 */
	static public URL toUrl(String name, Object value, URL defaultValue) {
		try {
			return toUrlStrict(name, value, defaultValue);
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	static protected URL toUrlStrict(String name, Object value, URL defaultValue) {
		if (value instanceof URL) {
			return (URL) value;
		}
		if (value == null || String.valueOf(value).trim().length() == 0) {
			return defaultValue;
		}
		try {
			URI uri = value instanceof URI ? (URI) value : new URI(String.valueOf(value).trim());
			return uri.toURL();
		} catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
			throw argumentInvalid(name, value, e);
		}
	}

	private ArgTools() {
	}
}
