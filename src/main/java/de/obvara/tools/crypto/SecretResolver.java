package de.obvara.tools.crypto;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * Resolves expressions of the "secret" namespace: the expression is a secret id, the value the
 * secret's value from the {@link SecretStore}, or null if none is stored under it.
 */
public class SecretResolver implements IStringEvaluator {

	public SecretResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null) {
			return null;
		}
		Secret secret = SecretStore.get().getSecret(expression.trim());
		return secret == null ? null : secret.getString();
	}
}
