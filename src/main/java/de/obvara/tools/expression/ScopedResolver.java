package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A chain of resolvers: an expression is given to each in turn, the first one that can
 * evaluate it gives the value.
 */
public class ScopedResolver implements IStringEvaluator {

	/**
	 * A chain of <code>resolvers</code> in this order (null entries are left out).
	 */
	static public ScopedResolver create(IStringEvaluator... resolvers) {
		ScopedResolver result = new ScopedResolver();
		for (IStringEvaluator resolver : resolvers) {
			result.addResolver(resolver);
		}
		return result;
	}

	final private List<IStringEvaluator> resolvers = new CopyOnWriteArrayList<>();

	public ScopedResolver() {
		super();
	}

	/**
	 * Adds <code>resolver</code> at the end of the chain.
	 */
	public void addResolver(IStringEvaluator resolver) {
		if (resolver != null) {
			resolvers.add(resolver);
		}
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		EvaluationException last = null;
		for (IStringEvaluator resolver : resolvers) {
			try {
				return resolver.evaluate(expression, args);
			} catch (EvaluationException e) {
				last = e;
			}
		}
		throw new EvaluationException("can't evaluate '" + expression + "'", last); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
