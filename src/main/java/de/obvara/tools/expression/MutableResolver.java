package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A resolver to which namespaces can be added while it is in use (see
 * {@link ExpressionDefinition}): an expression whose first name is an added namespace goes to
 * its resolver, any other to the wrapped resolver.
 */
public class MutableResolver implements IStringEvaluator {

	final private Map<String, IStringEvaluator> namespaces = new ConcurrentHashMap<>();

	final private IStringEvaluator resolver;

	public MutableResolver(IStringEvaluator resolver) {
		super();
		this.resolver = resolver;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression != null) {
			IStringEvaluator namespace = namespaces.get(StringEvaluatorTools.head(expression));
			if (namespace != null) {
				return StringEvaluatorTools.navigate(namespace, StringEvaluatorTools.tail(expression), args);
			}
		}
		return resolver.evaluate(expression, args);
	}

	/**
	 * Adds (or replaces) the namespace <code>name</code>.
	 */
	public void put(String name, IStringEvaluator namespace) {
		namespaces.put(name, namespace);
	}

}
