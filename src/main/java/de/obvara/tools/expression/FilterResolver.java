package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Evaluates only the expressions of one filter: "<i>filter</i>.<i>rest</i>" is given as
 * "<i>rest</i>" to the resolver. Any other expression is answered with its own tag
 * "${<i>expression</i>}", so a {@link TaggedStringEvaluator} leaves it unchanged for a later
 * evaluation.
 */
public class FilterResolver implements IStringEvaluator {

	final private String filter;

	final private IStringEvaluator resolver;

	public FilterResolver(String filter, IStringEvaluator resolver) {
		super();
		this.filter = filter;
		this.resolver = resolver;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression != null && expression.startsWith(filter + ".")) { //$NON-NLS-1$
			return resolver.evaluate(expression.substring(filter.length() + 1), args);
		}
		return TaggedStringEvaluator.TAG_START + expression + TaggedStringEvaluator.TAG_END;
	}
}
