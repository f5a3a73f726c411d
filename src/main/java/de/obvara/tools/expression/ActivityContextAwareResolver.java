package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.Collection;

/**
 * Resolves expressions by the resolvers of the current activity, attached by
 * {@link #attach(Collection)}. Unlike {@link ThreadContextAwareResolver} the attachment is
 * inherited by threads the activity starts. An expression none of them evaluates cannot be
 * evaluated.
 */
public class ActivityContextAwareResolver implements IStringEvaluator {

	static private final ContextResolvers CONTEXT = new ContextResolvers(true);

	/**
	 * Attaches <code>resolvers</code> to the current activity (thread and the threads it starts)
	 * until {@link #detach(Collection)}.
	 *
	 * @return <code>resolvers</code>
	 */
	static public Object attach(Collection<? extends IStringEvaluator> resolvers) {
		return CONTEXT.attach(resolvers);
	}

	/**
	 * Detaches <code>resolvers</code> (the same collection).
	 */
	static public void detach(Collection<? extends IStringEvaluator> resolvers) {
		CONTEXT.detach(resolvers);
	}

	public ActivityContextAwareResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return CONTEXT.evaluate(expression, args);
	}
}
