package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves expressions of the "environment" namespace: the expression is the name of an
 * environment variable, the value its value (null if it is not set).
 */
public class EnvironmentResolver implements IStringEvaluator {

	public EnvironmentResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null || expression.isBlank()) {
			throw new EvaluationException("no environment variable name"); //$NON-NLS-1$
		}
		return System.getenv(expression.trim());
	}
}
