package de.obvara.spring.properties;

import de.obvara.tools.infoset.ElementConfigurationProvider;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertySource;

/**
 * Makes the Spring properties the application's element configuration
 * ({@link ElementConfigurationProvider}): a property "a.b.c=v" becomes the attribute "c" (value
 * "v") of the element "a/b" below the root "configuration". For example
 * "deviceProviders.pkcs11.library=..." configures the device provider "pkcs11".
 * <p>
 * Values are read with their placeholders resolved; of several sources defining a property the one
 * of higher precedence wins, as for Spring itself.
 */
public class SpringPropertiesElementConfigurationProvider implements EnvironmentAware, InitializingBean {

	private Environment environment;

	public SpringPropertiesElementConfigurationProvider() {
		super();
	}

	@Override
	public void afterPropertiesSet() {
		ElementConfigurationProvider.get().setRootElement(createRootElement());
	}

	/**
	 * The element tree of the properties of the environment.
	 */
	protected IElement createRootElement() {
		IElement root = ElementFactory.get().createElement("configuration"); //$NON-NLS-1$
		if (environment instanceof ConfigurableEnvironment) {
			for (String name : getPropertyNames((ConfigurableEnvironment) environment)) {
				String value;
				try {
					value = environment.getProperty(name);
				} catch (RuntimeException e) {
					// a value with unresolvable placeholders
					value = null;
				}
				if (value != null) {
					put(root, name, value);
				}
			}
		}
		return root;
	}

	protected Set<String> getPropertyNames(ConfigurableEnvironment env) {
		Set<String> result = new LinkedHashSet<>();
		for (PropertySource<?> source : env.getPropertySources()) {
			if (source instanceof EnumerablePropertySource) {
				for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
					result.add(name);
				}
			}
		}
		return result;
	}

	/**
	 * Set the property <code>name</code> in the tree below <code>root</code>.
	 */
	protected void put(IElement root, String name, String value) {
		String[] segments = name.split("\\."); //$NON-NLS-1$
		IElement element = root;
		for (int i = 0; i < segments.length - 1; i++) {
			if (segments[i].isEmpty()) {
				return;
			}
			IElement child = element.element(segments[i]);
			element = child == null ? element.newElementMapped(segments[i]) : child;
		}
		String attribute = segments[segments.length - 1];
		if (!attribute.isEmpty()) {
			element.setAttributeValue(attribute, value);
		}
	}

	@Override
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}
}
