package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves expressions from named values: the first name of an expression selects a value and
 * the rest of the path is resolved in it (a nested {@link IStringEvaluator}, a map, args, a
 * {@link java.util.function.Supplier} asked at evaluation, any object by its properties).
 * <p>
 * An expression whose first name is not in the map goes to the exception resolver if one is
 * set; otherwise a strict resolver (the default) cannot evaluate it, while a lenient one gives
 * null.
 */
public class MapResolver implements IStringEvaluator {

	/**
	 * A strict resolver without values.
	 */
	static public MapResolver create() {
		return new MapResolver();
	}

	/**
	 * A strict resolver without values.
	 */
	static public MapResolver createStrict() {
		return new MapResolver(true);
	}

	/**
	 * A strict resolver with the one namespace <code>name</code> resolved by
	 * <code>resolver</code>.
	 */
	static public MapResolver createStrict(String name, IStringEvaluator resolver) {
		return createStrict().put(name, resolver);
	}

	private IStringEvaluator exceptionResolver;

	final private boolean strict;

	final private Map<String, Object> values = new ConcurrentHashMap<>();

	/**
	 * A strict resolver.
	 */
	public MapResolver() {
		this(true);
	}

	public MapResolver(boolean strict) {
		super();
		this.strict = strict;
	}

	/**
	 * A strict resolver with the entries of <code>map</code> (null values are left out).
	 */
	public MapResolver(Map<String, ?> map) {
		this(true);
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null) {
			throw new EvaluationException("no expression"); //$NON-NLS-1$
		}
		Object value = values.get(expression);
		if (value != null) {
			return StringEvaluatorTools.unwrap(value);
		}
		String head = StringEvaluatorTools.head(expression);
		value = values.get(head);
		if (value != null) {
			return StringEvaluatorTools.navigate(value, StringEvaluatorTools.tail(expression), args);
		}
		if (exceptionResolver != null) {
			return exceptionResolver.evaluate(expression, args);
		}
		if (strict) {
			throw new EvaluationException("'" + head + "' is not defined"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	/**
	 * Sets the value of <code>name</code>; a null value removes it.
	 *
	 * @return this
	 */
	public MapResolver put(String name, Object value) {
		if (value == null) {
			values.remove(name);
		} else {
			values.put(name, value);
		}
		return this;
	}

	/**
	 * The resolver for expressions whose first name is not in the map.
	 */
	public void setExceptionResolver(IStringEvaluator exceptionResolver) {
		this.exceptionResolver = exceptionResolver;
	}
}
