/*
 * Returns the value fixed at construction for any expression and args, so it never throws
 * EvaluationException.
 */
package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves every expression to the same value.
 */
public class ConstantResolver implements IStringEvaluator {

	final private Object value;

	public ConstantResolver(Object value) {
		super();
		this.value = value;
	}

	@Override
	public Object evaluate(String expression, IArgs args) {
		return value;
	}

	@Override
	public String toString() {
		// String.valueOf turns a null value into "null".
		return String.valueOf(value);
	}
}
