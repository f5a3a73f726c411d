package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.Collection;

/**
 * Resolves expressions by the resolvers attached to the current thread (by
 * {@link #attach(Collection)}, for the time a flow runs in it, for example). The resolvers
 * attached last are asked first; an expression none of them evaluates cannot be evaluated.
 */
public class ThreadContextAwareResolver implements IStringEvaluator {

	static private final ContextResolvers CONTEXT = new ContextResolvers(false);

	/**
	 * Attaches <code>resolvers</code> to the current thread until
	 * {@link #detach(Collection)}.
	 *
	 * @return <code>resolvers</code>
	 */
	static public Object attach(Collection<? extends IStringEvaluator> resolvers) {
		return CONTEXT.attach(resolvers);
	}

	/**
	 * Detaches <code>resolvers</code> (the same collection) from the current thread.
	 */
	static public void detach(Collection<? extends IStringEvaluator> resolvers) {
		CONTEXT.detach(resolvers);
	}

	public ThreadContextAwareResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return CONTEXT.evaluate(expression, args);
	}
}
