package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.function.Function;

/**
 * Replaces aliases before another resolver evaluates an expression: first the whole expression,
 * else its first name is given to the alias function, which returns the name it stands for (or
 * the name itself).
 */
public class AliasResolver implements IStringEvaluator {

	final private Function<String, String> aliases;

	final private IStringEvaluator resolver;

	public AliasResolver(IStringEvaluator resolver, Function<String, String> aliases) {
		super();
		this.resolver = resolver;
		this.aliases = aliases;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return resolver.evaluate(resolveAlias(expression), args);
	}

	protected String resolveAlias(String expression) {
		if (expression == null) {
			return null;
		}
		String result = aliases.apply(expression);
		if (result != null && !result.equals(expression)) {
			return result;
		}
		String head = StringEvaluatorTools.head(expression);
		if (head.length() == expression.length()) {
			return expression;
		}
		String name = aliases.apply(head);
		if (name == null || name.equals(head)) {
			return expression;
		}
		return name + expression.substring(head.length());
	}
}
