package de.obvara.tools.application;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves expressions of the "app" namespace from the {@link ApplicationComponent}: "version"
 * and "prefix"; other names give null.
 */
public class ApplicationResolver implements IStringEvaluator {

	public static final String NAME_PREFIX = "prefix"; //$NON-NLS-1$

	public static final String NAME_VERSION = "version"; //$NON-NLS-1$

	public ApplicationResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null) {
			return null;
		}
		String name = expression.trim();
		if (NAME_VERSION.equals(name)) {
			return ApplicationComponent.get().getVersion();
		}
		if (NAME_PREFIX.equals(name)) {
			return ApplicationComponent.get().getPrefix();
		}
		return null;
	}

}
