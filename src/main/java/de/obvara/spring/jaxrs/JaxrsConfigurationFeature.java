package de.obvara.spring.jaxrs;

import jakarta.ws.rs.core.Feature;
import jakarta.ws.rs.core.FeatureContext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * A JAX-RS {@link Feature} registering the components of all {@link Registration} beans of the
 * Spring context. This lets (profile dependent) Spring configurations contribute filters, features
 * and resources to the JAX-RS application.
 */
public class JaxrsConfigurationFeature implements Feature, ApplicationContextAware {

	private static final Logger Log = LoggerFactory.getLogger(JaxrsConfigurationFeature.class);

	private ApplicationContext applicationContext;

	public JaxrsConfigurationFeature() {
		super();
	}

	@Override
	public boolean configure(FeatureContext context) {
		if (applicationContext == null) {
			return false;
		}
		Map<String, Registration> registrations = applicationContext.getBeansOfType(Registration.class);
		for (Map.Entry<String, Registration> entry : registrations.entrySet()) {
			Registration registration = entry.getValue();
			if (registration.getInstance() != null) {
				context.register(registration.getInstance());
			} else if (registration.getComponentClass() != null) {
				context.register(registration.getComponentClass());
			} else {
				Log.warn("registration {} names no component", entry.getKey()); //$NON-NLS-1$
				continue;
			}
			Log.debug("registered {} ({})", registration, entry.getKey()); //$NON-NLS-1$
		}
		return true;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
