package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.UUID;

/**
 * Resolves expressions of the "identifiers" namespace to new identifiers: "uuid" gives a new
 * random UUID each time.
 */
public class IdentifiersResolver implements IStringEvaluator {

	public IdentifiersResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if ("uuid".equals(expression)) { //$NON-NLS-1$
			return UUID.randomUUID().toString();
		}
		throw new EvaluationException("unknown identifier kind '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
