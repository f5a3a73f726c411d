package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.regex.Pattern;

/**
 * Gives another resolver only the expressions the patterns let through: an expression (the
 * whole text, e.g. "system.user.home") that the block pattern matches is refused, and so is
 * one the allow pattern does not match. A null pattern does not restrict. Patterns must match
 * the whole expression. A refused expression cannot be evaluated.
 */
public class RestrictedStringEvaluator implements IStringEvaluator {

	final private Pattern allow;

	final private Pattern block;

	final private IStringEvaluator resolver;

	public RestrictedStringEvaluator(IStringEvaluator resolver, Pattern allow, Pattern block) {
		super();
		this.resolver = resolver;
		this.allow = allow;
		this.block = block;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (!isAllowed(expression)) {
			throw new EvaluationException("expression '" + expression + "' is not allowed"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return resolver.evaluate(expression, args);
	}

	protected boolean isAllowed(String expression) {
		if (expression == null) {
			return false;
		}
		if (block != null && block.matcher(expression).matches()) {
			return false;
		}
		return allow == null || allow.matcher(expression).matches();
	}
}
