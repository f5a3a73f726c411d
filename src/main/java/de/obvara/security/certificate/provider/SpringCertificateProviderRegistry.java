/*
 * Connects Spring beans to the global composite provider. After all singletons exist, it registers
 * every ICertificateProvider bean there, and on destroy it removes the providers it added. The
 * registered list records what this registry has added, and the two synchronized methods keep that
 * list and the global composite in step. setApplicationContext must run before
 * afterSingletonsInstantiated, and the Spring lifecycle calls them in that order.
 */
package de.obvara.security.certificate.provider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Registers every {@link ICertificateProvider} bean of the Spring context with the global
 * {@link CertificateProvider} once the singletons are created, and removes them again when the
 * context closes.
 */
public class SpringCertificateProviderRegistry
		implements ICertificateProviderRegistry, ApplicationContextAware, SmartInitializingSingleton, DisposableBean {

	private ApplicationContext applicationContext;

	/**
	 * Holds only the providers added through this registry, and destroy works from this list.
	 */
	private final List<ICertificateProvider> registered = new ArrayList<ICertificateProvider>();

	public SpringCertificateProviderRegistry() {
		super();
	}

	@Override
	public void afterSingletonsInstantiated() {
		for (ICertificateProvider provider : applicationContext.getBeansOfType(ICertificateProvider.class).values()) {
			registerCertificateProvider(provider);
		}
	}

	@Override
	public void destroy() {
		// The loop runs over a copy because unregisterCertificateProvider removes entries from
		// registered, which would otherwise break the loop with ConcurrentModificationException.
		for (ICertificateProvider provider : new ArrayList<ICertificateProvider>(registered)) {
			unregisterCertificateProvider(provider);
		}
	}

	@Override
	public synchronized void registerCertificateProvider(ICertificateProvider provider) {
		if (provider == null || registered.contains(provider)) {
			return;
		}
		registered.add(provider);
		CertificateProvider.get().registerCertificateProvider(provider);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public synchronized void unregisterCertificateProvider(ICertificateProvider provider) {
		registered.remove(provider);
		// The provider is removed from the global composite even if this registry never added it.
		CertificateProvider.get().unregisterCertificateProvider(provider);
	}
}
