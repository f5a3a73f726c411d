package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves expressions of the "system" namespace: the expression is the name of a system
 * property, the value its value (null if it is not set).
 */
public class SystemResolver implements IStringEvaluator {

	public SystemResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null || expression.isBlank()) {
			throw new EvaluationException("no system property name"); //$NON-NLS-1$
		}
		return System.getProperty(expression.trim());
	}
}
