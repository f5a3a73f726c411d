package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Resolves expressions of the "nlsstr" namespace to localized text: the expression is
 * "<i>bundle</i>#<i>key</i>" (e.g. "de.obvara.security.app.messages#CommonSigner.label"), the
 * value the text of the key in the bundle (loaded by the class loader), in the current locale.
 */
public class NLSStringResolver implements IStringEvaluator {

	/**
	 * The bundle of an expression "bundle#key".
	 */
	static IMessageBundle getBundle(String expression, ClassLoader classLoader) throws EvaluationException {
		int hash = expression == null ? -1 : expression.indexOf('#');
		if (hash <= 0 || hash == expression.length() - 1) {
			throw new EvaluationException("'" + expression + "' is no 'bundle#key'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return MessageTools.getMessageBundle(expression.substring(0, hash).trim(), classLoader);
	}

	static String getKey(String expression) {
		return expression.substring(expression.indexOf('#') + 1).trim();
	}

	final private ClassLoader classLoader;

	public NLSStringResolver(ClassLoader classLoader) {
		super();
		this.classLoader = classLoader;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return getBundle(expression, classLoader).getString(getKey(expression));
	}
}
