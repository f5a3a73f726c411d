package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Resolves expressions to preference values: the expression is "<i>node</i>/<i>key</i>"
 * (nodes separated by "/", the key after the last one) or just a key, the value the stored
 * text (null if there is none).
 */
public abstract class PreferencesResolver implements IStringEvaluator {

	/**
	 * Preferences below the main node of the {@link PreferencesFactory}.
	 */
	static public class PreferencesResolverMain extends PreferencesResolver {

		public PreferencesResolverMain() {
			super();
		}

		@Override
		protected IPreferences getPreferences() {
			return PreferencesFactory.get().getMain();
		}
	}

	/**
	 * Preferences below the root node of the {@link PreferencesFactory}.
	 */
	static public class PreferencesResolverRoot extends PreferencesResolver {

		public PreferencesResolverRoot() {
			super();
		}

		@Override
		protected IPreferences getPreferences() {
			return PreferencesFactory.get().getRoot();
		}
	}

	protected PreferencesResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null || expression.isBlank() || expression.endsWith("/")) { //$NON-NLS-1$
			throw new EvaluationException("no preference key in '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IPreferences preferences = getPreferences();
		int slash = expression.lastIndexOf('/');
		if (slash >= 0) {
			preferences = preferences.node(expression.substring(0, slash));
		}
		return preferences.get(expression.substring(slash + 1));
	}

	protected abstract IPreferences getPreferences();
}
