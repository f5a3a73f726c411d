/*
 * Early in startup, at the same order value as NlsInitializer, builds a
 * SpringServerFileEnvironment from the context's environment. It installs that object as the
 * shared FileEnvironment and registers the same instance as the singleton bean "fileEnvironment",
 * so static lookups and injected beans see one object.
 */
package de.obvara.cloudsuite.gears.validator.initializer;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;

/**
 * Setup the {@link IFileEnvironment} to be used during runtime.
 */
@Order(NlsInitializer.PRECEDENCE) // early
public class FileEnvironmentInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		IFileEnvironment fileEnvironment = new SpringServerFileEnvironment(applicationContext.getEnvironment());
		FileEnvironment.setShared(fileEnvironment);
		ConfigurableListableBeanFactory beanFactory = applicationContext.getBeanFactory();
		// registerSingleton adds an already-built object, so Spring does not construct it.
		beanFactory.registerSingleton("fileEnvironment", fileEnvironment);
	}
}
