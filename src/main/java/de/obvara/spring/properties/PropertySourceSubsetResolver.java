package de.obvara.spring.properties;

import org.springframework.context.EnvironmentAware;

/**
 * Resolves expressions as names of the Spring properties below a prefix: with prefix "config",
 * "mail.host" gives the value of the property "config.mail.host".
 * <p>
 * As a Spring bean it gets the environment of its context.
 */
public class PropertySourceSubsetResolver extends PropertySourceResolver implements EnvironmentAware {

	private final String prefix;

	public PropertySourceSubsetResolver(String prefix) {
		super();
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	@Override
	protected String toPropertyName(String expression) {
		if (prefix == null || prefix.isEmpty() || expression.isEmpty()) {
			return expression;
		}
		return prefix + "." + expression; //$NON-NLS-1$
	}
}
