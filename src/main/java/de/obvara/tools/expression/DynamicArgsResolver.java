package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves expressions from the args of each evaluation (like {@link StaticArgsResolver} with
 * the args given to {@link #evaluate(String, IArgs)}).
 */
public class DynamicArgsResolver implements IStringEvaluator {

	public DynamicArgsResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return StringEvaluatorTools.evaluateArgs(args, expression, args);
	}
}
