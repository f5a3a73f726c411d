package de.obvara.spring.listener;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Creates all singleton beans when the context is refreshed, including those marked lazy, so that
 * beans which register themselves somewhere (registries, the service locator) are in place before
 * the first request.
 */
public class EagerInitializerListener implements ApplicationListener<ContextRefreshedEvent> {

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		ApplicationContext context = event.getApplicationContext();
		if (!(context instanceof ConfigurableApplicationContext)) {
			return;
		}
		ConfigurableListableBeanFactory beanFactory = ((ConfigurableApplicationContext) context).getBeanFactory();
		for (String name : beanFactory.getBeanDefinitionNames()) {
			BeanDefinition definition = beanFactory.getBeanDefinition(name);
			if (definition.isSingleton() && !definition.isAbstract() && definition.isLazyInit()) {
				beanFactory.getBean(name);
			}
		}
	}
}
