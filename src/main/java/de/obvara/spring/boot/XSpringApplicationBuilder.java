package de.obvara.spring.boot;

import de.obvara.tools.servicelocator.ServiceImplementation;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * The {@link SpringApplicationBuilder} of the servers. The applications it builds join the Spring
 * context with the service locator of the tools library: a bean implementing a service interface
 * (an interface marked {@link ServiceImplementation}, e.g. ICorrelationProvider, IRequestContext,
 * IPreferencesFactory) becomes the service object {@link ServiceLocator#get(Class)} returns, so
 * the library's static accessors (CorrelationProvider.get(), RequestContext.get(), ...) hand out
 * the beans the configuration defines.
 * <p>
 * A bean is published for a service interface if it is the only bean of that type or the primary
 * one. It is published when it is initialized, again when the context is refreshed (in case a
 * component reset the service locator meanwhile), and withdrawn when the context closes.
 */
public class XSpringApplicationBuilder extends SpringApplicationBuilder {

	/**
	 * Installs the publishing of service beans into a context.
	 */
	static public class ServiceLocatorInitializer
			implements ApplicationContextInitializer<ConfigurableApplicationContext> {

		@Override
		public void initialize(ConfigurableApplicationContext applicationContext) {
			ServiceBeanPublisher publisher = new ServiceBeanPublisher(applicationContext.getBeanFactory());
			applicationContext.getBeanFactory().addBeanPostProcessor(publisher);
			applicationContext.addApplicationListener(publisher);
		}
	}

	/**
	 * Puts the service beans into the {@link ServiceLocator}.
	 */
	static class ServiceBeanPublisher implements BeanPostProcessor, ApplicationListener<ApplicationEvent> {

		private final ConfigurableListableBeanFactory beanFactory;

		/** The services published, with their bean. */
		private final Map<Class<?>, Object> published = new LinkedHashMap<>();

		ServiceBeanPublisher(ConfigurableListableBeanFactory beanFactory) {
			this.beanFactory = beanFactory;
		}

		/**
		 * The service interfaces <code>type</code> implements.
		 */
		static Set<Class<?>> getServiceTypes(Class<?> type) {
			Set<Class<?>> result = new LinkedHashSet<>();
			for (Class<?> current = type; current != null; current = current.getSuperclass()) {
				collectServiceTypes(current, result);
			}
			return result;
		}

		static void collectServiceTypes(Class<?> type, Set<Class<?>> result) {
			for (Class<?> candidate : type.getInterfaces()) {
				if (candidate.isAnnotationPresent(ServiceImplementation.class)) {
					result.add(candidate);
				}
				collectServiceTypes(candidate, result);
			}
		}

		/**
		 * <code>true</code> if the bean <code>beanName</code> is the one to publish for
		 * <code>type</code>.
		 */
		boolean isServiceBean(String beanName, Class<?> type) {
			String[] names = beanFactory.getBeanNamesForType(type, true, false);
			if (names.length == 1) {
				return names[0].equals(beanName);
			}
			return beanFactory.containsBeanDefinition(beanName)
					&& beanFactory.getBeanDefinition(beanName).isPrimary();
		}

		@Override
		public void onApplicationEvent(ApplicationEvent event) {
			if (event instanceof ContextRefreshedEvent) {
				synchronized (published) {
					published.forEach((type, bean) -> put(type, bean));
				}
			} else if (event instanceof ContextClosedEvent) {
				synchronized (published) {
					published.forEach((type, bean) -> {
						Object current = ServiceLocator.get().remove(type);
						if (current != null && current != bean) {
							// replaced by someone else meanwhile: keep that
							put(type, current);
						}
					});
					published.clear();
				}
			}
		}

		@Override
		public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
			if (!beanFactory.containsBeanDefinition(beanName)) {
				return bean;
			}
			for (Class<?> type : getServiceTypes(bean.getClass())) {
				if (isServiceBean(beanName, type)) {
					synchronized (published) {
						published.put(type, bean);
					}
					put(type, bean);
					Log.debug("service {} is bean {}", type.getName(), beanName); //$NON-NLS-1$
				}
			}
			return bean;
		}

		@SuppressWarnings("unchecked")
		static <T> void put(Class<T> type, Object bean) {
			ServiceLocator.get().put(type, (T) bean);
		}
	}

	private static final Logger Log = LoggerFactory.getLogger(XSpringApplicationBuilder.class);

	public XSpringApplicationBuilder(Class<?>... sources) {
		super(sources);
		initializers(new ServiceLocatorInitializer());
	}
}
