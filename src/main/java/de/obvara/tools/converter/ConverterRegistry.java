/*
 * One shared registry, reached through get(), keeps converters in a copy-on-write list, so
 * registration and lookup may run concurrently. convert wraps a primitive target and returns a
 * matching instance as it is. Otherwise it asks lookupConverter, which walks getTypeHierarchy of
 * the value's class and scans the list from the newest entry. What no converter matches goes to
 * convertStandard, which hands numbers to toNumber and other string sources to fromString.
 */
package de.obvara.tools.converter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The global registry of {@link IConverter}s.
 * <p>
 * {@link #convert(Object, Class)} returns a value that already is of the target type as it is.
 * Otherwise it uses the converter registered last for the target type and the most specific
 * source type of the value (its class, its superclasses, then its interfaces). Without such a
 * converter it falls back to the standard conversions between strings, numbers, booleans,
 * characters and enums, and to a public constructor or static <code>valueOf</code> taking a
 * string.
 */
public class ConverterRegistry {

	private static final ConverterRegistry ACTIVE = new ConverterRegistry();

	static public ConverterRegistry get() {
		return ACTIVE;
	}

	final private List<IConverter<?, ?>> converters = new CopyOnWriteArrayList<>();

	protected ConverterRegistry() {
		super();
	}

	@SuppressWarnings("unchecked")
	public <T> T convert(Object value, Class<T> targetType) throws ConversionException {
		// A null value converts to null for any target, primitive targets included.
		if (value == null) {
			return null;
		}
		// Wrapping lets a boxed value meet a primitive target: an Integer 5 asked for as int.class
		// passes isInstance against Integer.class and comes back unchanged.
		Class<?> target = wrap(targetType);
		if (target.isInstance(value)) {
			return (T) value;
		}
		// The lookup gets the unwrapped targetType, so a converter registered for Integer.class is
		// not found for int.class, and the request goes to the standard conversions.
		IConverter<Object, Object> converter = (IConverter<Object, Object>) lookupConverter(value.getClass(),
				targetType);
		if (converter != null) {
			try {
				return (T) converter.convert(value);
			} catch (ClassCastException e) {
				throw new ConversionException(e);
			}
		}
		return (T) convertStandard(value, target);
	}

	protected Object convertStandard(Object value, Class<?> target) throws ConversionException {
		try {
			if (target == String.class) {
				// Without this case String.valueOf would print the array's identity, not its
				// characters.
				if (value instanceof char[]) {
					return new String((char[]) value);
				}
				return String.valueOf(value);
			}
			if (target == Boolean.class) {
				if (value instanceof Number) {
					// Any nonzero number is true, so 0.5 gives true and 0 gives false.
					return ((Number) value).doubleValue() != 0;
				}
				String text = value.toString().trim();
				// Only the words true and false convert, in any case and with surrounding blanks;
				// text such as "yes" or "1" falls through to the exception below.
				if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) { //$NON-NLS-1$ //$NON-NLS-2$
					return Boolean.valueOf(text);
				}
			} else if (Number.class.isAssignableFrom(target)) {
				// toNumber answers null for a Number subclass it does not handle, which then fails
				// below.
				Object result = toNumber(value, target);
				if (result != null) {
					return result;
				}
			} else if (target == Character.class) {
				String text = value.toString();
				// Only a one-character string converts; "ab" or "" fail.
				if (text.length() == 1) {
					return text.charAt(0);
				}
			} else if (target.isEnum() && value instanceof String) {
				for (Object constant : target.getEnumConstants()) {
					// Constants match by exact name after trimming, so case must agree.
					if (((Enum<?>) constant).name().equals(((String) value).trim())) {
						return constant;
					}
				}
			} else if (value instanceof String) {
				Object result = fromString((String) value, target);
				if (result != null) {
					return result;
				}
			}
		} catch (NumberFormatException e) {
			// Malformed numeric text such as "12x" for Integer ends here, with the parse exception
			// kept as cause.
			throw new ConversionException("can't convert '" + value + "' to " + target.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		throw new ConversionException("can't convert '" + value + "' to " + target.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected Object fromString(String value, Class<?> target) throws ConversionException {
		try {
			Method valueOf = target.getMethod("valueOf", String.class); //$NON-NLS-1$
			// An instance valueOf, or one whose return type is not the target or a subtype of it,
			// is skipped and the constructor is tried.
			if (Modifier.isStatic(valueOf.getModifiers()) && target.isAssignableFrom(valueOf.getReturnType())) {
				return valueOf.invoke(null, value);
			}
		} catch (NoSuchMethodException e) {
			// try constructor
		} catch (ReflectiveOperationException e) {
			// Invocation failures, including an exception thrown inside valueOf, are wrapped.
			throw new ConversionException(e);
		}
		try {
			Constructor<?> constructor = target.getConstructor(String.class);
			// An abstract target yields null, so the caller reports that it can't convert.
			if (!Modifier.isAbstract(target.getModifiers())) {
				return constructor.newInstance(value);
			}
		} catch (NoSuchMethodException e) {
			return null;
		} catch (ReflectiveOperationException e) {
			throw new ConversionException(e);
		}
		return null;
	}

	/**
	 * The converter for the source class (or its most specific super type) and exactly the
	 * target type; null if none is registered.
	 */
	protected IConverter<?, ?> lookupConverter(Class<?> sourceType, Class<?> targetType) {
		// The outer loop sets precedence: a converter for a more specific source type wins over
		// one for a more general type, even if that one was registered later.
		for (Class<?> type : getTypeHierarchy(sourceType)) {
			for (int i = converters.size() - 1; i >= 0; i--) {
				IConverter<?, ?> converter = converters.get(i);
				// Types are compared by identity, so a converter for a supertype target does not
				// serve a subtype target.
				if (converter.getSourceType() == type && converter.getTargetType() == targetType) {
					return converter;
				}
			}
		}
		return null;
	}

	protected List<Class<?>> getTypeHierarchy(Class<?> type) {
		Set<Class<?>> result = new LinkedHashSet<>();
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			result.add(current);
		}
		// Seeding with the whole superclass chain visits interfaces breadth-first: for class C
		// extends B implements I, with B implements J, the result is C, B, I, J, then Object.
		Deque<Class<?>> pending = new ArrayDeque<>(new ArrayList<>(result));
		while (!pending.isEmpty()) {
			for (Class<?> itf : pending.removeFirst().getInterfaces()) {
				// The set rejects an interface seen before, so shared super-interfaces are visited
				// once and the loop ends.
				if (result.add(itf)) {
					pending.addLast(itf);
				}
			}
		}
		// Object last, so converters from Object serve as the final fallback
		result.remove(Object.class);
		result.add(Object.class);
		return new ArrayList<>(result);
	}

	public void registerConverter(IConverter<?, ?> converter) {
		// Appended last, so lookupConverter prefers it over earlier entries with the same source
		// and target types.
		converters.add(converter);
	}

	protected Object toNumber(Object value, Class<?> target) {
		String text = value instanceof Number ? null : value.toString().trim();
		Number number = value instanceof Number ? (Number) value : null;
		if (target == Integer.class) {
			// Numbers narrow without range checks: a Long 300 converted to Byte gives 44, since
			// byteValue keeps only the low eight bits.
			return number != null ? Integer.valueOf(number.intValue()) : Integer.valueOf(text);
		} else if (target == Long.class) {
			return number != null ? Long.valueOf(number.longValue()) : Long.valueOf(text);
		} else if (target == Short.class) {
			return number != null ? Short.valueOf(number.shortValue()) : Short.valueOf(text);
		} else if (target == Byte.class) {
			return number != null ? Byte.valueOf(number.byteValue()) : Byte.valueOf(text);
		} else if (target == Double.class) {
			return number != null ? Double.valueOf(number.doubleValue()) : Double.valueOf(text);
		} else if (target == Float.class) {
			return number != null ? Float.valueOf(number.floatValue()) : Float.valueOf(text);
		} else if (target == BigInteger.class) {
			// A Double 2.9 goes through its decimal text and truncates to BigInteger 2, while the
			// text "2.9" throws NumberFormatException.
			return number != null ? new BigDecimal(number.toString()).toBigInteger() : new BigInteger(text);
		} else if (target == BigDecimal.class) {
			// Going through toString makes a Double 0.1 become exactly 0.1, not its binary
			// expansion.
			return new BigDecimal(number != null ? number.toString() : text);
		}
		return null;
	}

	protected Class<?> wrap(Class<?> type) {
		// Reference types, arrays included, come back unchanged.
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
		// void.class is the only primitive not listed above and comes back as itself.
		return type;
	}
}
