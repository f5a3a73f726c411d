package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves expressions from a container of elements: the first name of an expression is given
 * to {@link #basicEvaluate(String, IArgs)} for the element, the rest of the path is resolved in
 * the element.
 */
public abstract class ContainerResolver implements IStringEvaluator {

	protected ContainerResolver() {
		super();
	}

	/**
	 * The element <code>name</code> of the container.
	 */
	protected abstract Object basicEvaluate(String name, IArgs args) throws EvaluationException;

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null) {
			throw new EvaluationException("no expression"); //$NON-NLS-1$
		}
		Object element = basicEvaluate(StringEvaluatorTools.head(expression), args);
		return StringEvaluatorTools.navigate(element, StringEvaluatorTools.tail(expression), args);
	}
}
