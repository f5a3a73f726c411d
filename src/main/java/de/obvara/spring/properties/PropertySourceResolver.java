package de.obvara.spring.properties;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import org.springframework.core.env.Environment;

/**
 * Resolves expressions as the names of Spring properties: "server.port" gives the value of that
 * property (placeholders in it resolved).
 */
public class PropertySourceResolver implements IStringEvaluator {

	private Environment environment;

	/**
	 * A resolver that gets its environment later ({@link #setEnvironment(Environment)}).
	 */
	protected PropertySourceResolver() {
		super();
	}

	public PropertySourceResolver(Environment environment) {
		super();
		this.environment = environment;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (environment == null) {
			throw new EvaluationException("no environment for '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String name = toPropertyName(expression == null ? "" : expression.trim()); //$NON-NLS-1$
		if (name.isEmpty() || !environment.containsProperty(name)) {
			throw new EvaluationException("property '" + name + "' not defined"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return environment.getProperty(name);
	}

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	/**
	 * The property name for <code>expression</code>; here the expression itself.
	 */
	protected String toPropertyName(String expression) {
		return expression;
	}
}
