package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

/**
 * Resolves expressions of the "nlsmsg" namespace to messages: the expression is
 * "<i>bundle</i>#<i>key</i>" as for {@link NLSStringResolver}, the value the
 * {@link de.obvara.tools.message.IMessage} of the key, which gives its text in the locale
 * current when it is shown.
 */
public class NLSMessageResolver implements IStringEvaluator {

	final private ClassLoader classLoader;

	public NLSMessageResolver(ClassLoader classLoader) {
		super();
		this.classLoader = classLoader;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return NLSStringResolver.getBundle(expression, classLoader).getMessage(NLSStringResolver.getKey(expression));
	}
}
