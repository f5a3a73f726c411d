package de.obvara.spring.tools;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.functor.Args;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;

/**
 * The placeholder configurer of the servers: resolves "${...}" in bean definitions and
 * <code>@Value</code>s from the environment and, for what the environment does not hold, from the
 * application's run time expressions (the trusted {@link ExpressionEvaluator}, with namespaces
 * such as "system", "environment" or "secret"): "${system.user.home}".
 * <p>
 * A placeholder neither can resolve fails as usual.
 */
public class RuntimePlaceholderConfigurer extends PropertySourcesPlaceholderConfigurer {

	/** The name of the property source of the run time expressions. */
	public static final String RUNTIME_PROPERTY_SOURCE_NAME = "runtimeExpressions"; //$NON-NLS-1$

	/**
	 * The property source answering names by the trusted expression evaluator.
	 */
	static class RuntimePropertySource extends PropertySource<Object> {

		RuntimePropertySource() {
			super(RUNTIME_PROPERTY_SOURCE_NAME);
		}

		@Override
		public Object getProperty(String name) {
			IStringEvaluator evaluator = ExpressionEvaluator.get(Mode.TRUSTED);
			if (evaluator == null) {
				return null;
			}
			try {
				return evaluator.evaluate(name, Args.create());
			} catch (EvaluationException | RuntimeException e) {
				return null;
			}
		}
	}

	private Environment environment;

	private boolean sourcesSet;

	public RuntimePlaceholderConfigurer() {
		super();
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		if (!sourcesSet) {
			MutablePropertySources sources = new MutablePropertySources();
			if (environment != null) {
				final Environment env = environment;
				sources.addLast(new PropertySource<Environment>(ENVIRONMENT_PROPERTIES_PROPERTY_SOURCE_NAME, env) {
					@Override
					public Object getProperty(String name) {
						return env.getProperty(name);
					}
				});
			}
			sources.addLast(new RuntimePropertySource());
			super.setPropertySources(sources);
		}
		super.postProcessBeanFactory(beanFactory);
	}

	@Override
	public void setEnvironment(Environment environment) {
		super.setEnvironment(environment);
		this.environment = environment;
	}

	@Override
	public void setPropertySources(org.springframework.core.env.PropertySources propertySources) {
		super.setPropertySources(propertySources);
		sourcesSet = true;
	}
}
