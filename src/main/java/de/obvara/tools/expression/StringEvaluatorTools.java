package de.obvara.tools.expression;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Tools for string evaluation, and the path rules shared by the resolvers of this package.
 * <p>
 * An expression is a dotted path ("flow.variables.name"). A resolver looks up the first name
 * and continues with the rest of the path in the value found: an {@link IStringEvaluator} gets
 * the rest as its expression, a {@link Supplier} is asked for its value first, args, maps,
 * lists and arrays are read by name or index and any other object by its properties (see
 * {@link ReflectiveResolver}). A missing entry of args or a map is null; a name an object does
 * not have cannot be evaluated.
 */
public class StringEvaluatorTools {

	/**
	 * <code>text</code> evaluated by <code>evaluator</code> (a template evaluator) as text, with
	 * empty args; null if <code>text</code> is null.
	 *
	 * @throws IllegalArgumentException
	 *             if the text cannot be evaluated.
	 */
	static public String evaluateString(IStringEvaluator evaluator, String text) {
		if (text == null) {
			return null;
		}
		try {
			return toText(evaluator.evaluate(text, Args.create()));
		} catch (EvaluationException e) {
			throw new IllegalArgumentException("can't evaluate '" + text + "': " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The value at <code>path</code> below <code>value</code> (value itself for an empty path).
	 */
	static Object navigate(Object value, String path, IArgs args) throws EvaluationException {
		Object current = value;
		String rest = path;
		while (true) {
			if (current instanceof Supplier) {
				current = ((Supplier<?>) current).get();
			}
			if (rest == null || rest.isEmpty()) {
				return current;
			}
			if (current == null) {
				return null;
			}
			if (current instanceof IStringEvaluator) {
				return ((IStringEvaluator) current).evaluate(rest, args);
			}
			if (current instanceof IArgs && ((IArgs) current).isDefined(rest)) {
				return unwrap(((IArgs) current).get(rest));
			}
			if (current instanceof Map && ((Map<?, ?>) current).containsKey(rest)) {
				return unwrap(((Map<?, ?>) current).get(rest));
			}
			int dot = rest.indexOf('.');
			String name = dot < 0 ? rest : rest.substring(0, dot);
			String next = dot < 0 ? null : rest.substring(dot + 1);
			if (current instanceof IArgs) {
				IArgs currentArgs = (IArgs) current;
				int index = toIndex(name);
				current = currentArgs.isDefined(name) || index < 0 ? currentArgs.get(name) : currentArgs.get(index);
			} else if (current instanceof Map) {
				current = ((Map<?, ?>) current).get(name);
			} else if (current instanceof List || current.getClass().isArray()) {
				int index = toIndex(name);
				int size = current instanceof List ? ((List<?>) current).size() : Array.getLength(current);
				if (index < 0 || index >= size) {
					throw new EvaluationException("no element '" + name + "' in '" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				current = current instanceof List ? ((List<?>) current).get(index) : Array.get(current, index);
			} else {
				return new ReflectiveResolver(current).evaluate(rest, args);
			}
			rest = next;
		}
	}

	/**
	 * The first name of <code>expression</code> ("a" of "a.b.c").
	 */
	static String head(String expression) {
		int dot = expression.indexOf('.');
		return dot < 0 ? expression : expression.substring(0, dot);
	}

	/**
	 * The path after the first name ("b.c" of "a.b.c"), empty if there is none.
	 */
	static String tail(String expression) {
		int dot = expression.indexOf('.');
		return dot < 0 ? "" : expression.substring(dot + 1); //$NON-NLS-1$
	}

	/**
	 * The expression resolved in <code>values</code>: the value of the whole expression if it is
	 * a name there, else the rest of the path in the value of its first name.
	 *
	 * @throws EvaluationException
	 *             if neither is defined.
	 */
	static Object evaluateArgs(IArgs values, String expression, IArgs args) throws EvaluationException {
		if (values != null && expression != null) {
			if (values.isDefined(expression)) {
				return unwrap(values.get(expression));
			}
			String head = head(expression);
			if (values.isDefined(head)) {
				return navigate(values.get(head), tail(expression), args);
			}
		}
		throw new EvaluationException("'" + expression + "' is not defined"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static int toIndex(String name) {
		if (name.isEmpty() || name.length() > 9) {
			return -1;
		}
		for (int i = 0; i < name.length(); i++) {
			if (!Character.isDigit(name.charAt(i))) {
				return -1;
			}
		}
		return Integer.parseInt(name);
	}

	/**
	 * The text of a value in a template: "" for null, the text of a message.
	 */
	static String toText(Object value) {
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
		if (value instanceof IMessage) {
			return ((IMessage) value).getString();
		}
		return String.valueOf(value);
	}

	static Object unwrap(Object value) {
		return value instanceof Supplier ? ((Supplier<?>) value).get() : value;
	}

	private StringEvaluatorTools() {
	}
}
