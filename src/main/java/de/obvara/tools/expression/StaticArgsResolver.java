package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves expressions from fixed args: the first name of an expression (or the whole
 * expression) is an argument, the rest of the path is resolved in its value. An expression
 * whose first name is not defined cannot be evaluated.
 */
public class StaticArgsResolver implements IStringEvaluator {

	final private IArgs values;

	public StaticArgsResolver(IArgs values) {
		super();
		this.values = values;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return StringEvaluatorTools.evaluateArgs(values, expression, args);
	}
}
