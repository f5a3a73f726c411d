package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Evaluates a string: an expression (a dotted path such as "flow.label") for resolvers, a text
 * with "${...}" tags for template evaluators.
 * <p>
 * A resolver that cannot evaluate an expression throws {@link EvaluationException}; chains of
 * resolvers then try the next one. A resolved value may be null.
 */
public interface IStringEvaluator {

	/**
	 * The value of <code>expression</code>; <code>args</code> are the arguments of the
	 * evaluation (never null when called by the evaluators of this package).
	 */
	public Object evaluate(String expression, IArgs args) throws EvaluationException;

}
