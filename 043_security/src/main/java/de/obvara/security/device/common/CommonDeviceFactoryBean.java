/*
 * Provides a singleton Spring factory bean that produces one CommonDevice and passes the refresh
 * and close events of its own application context on to that device. The device provider is either
 * injected through setDeviceProvider or created lazily by the subclass through
 * createDeviceProvider, after which it is kept in the field.
 */
package de.obvara.security.device.common;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * A FactoryBean for common {@link CommonDevice}s allowing for easy configuration.
 * <p>
 * This implementation handles lookup of the {@link CommonDevice} instance and
 * notification of lifecycle events, which need to be handled by
 * {@link CommonDevice} implementations.
 */
public abstract class CommonDeviceFactoryBean<T extends CommonDevice> extends AbstractFactoryBean<T>
		implements ApplicationListener<ApplicationContextEvent> {

	@Autowired
	private ApplicationContext appContext;

	private String id;

	private CommonDeviceProvider deviceProvider;

	public CommonDeviceFactoryBean() {
		// Singleton mode makes getObject return the same device on every lifecycle event, so
		// refresh and close reach one instance.
		setSingleton(true);
	}

	protected abstract CommonDeviceProvider createDeviceProvider();

	public CommonDeviceProvider getDeviceProvider() {
		return deviceProvider;
	}

	/**
	 * Creates the provider only on first need and caches it; later calls return the cached or
	 * injected instance.
	 */
	protected CommonDeviceProvider getDeviceProviderOrDefault() {
		CommonDeviceProvider provider = getDeviceProvider();
		if (provider == null) {
			provider = createDeviceProvider();
			deviceProvider = provider;
		}
		return provider;
	}

	public String getId() {
		return id;
	}

	public String getLogLabel() {
		// For example, a provider labelled "Token" and the id "a" give "Token creating 'a'".
		return getDeviceProviderOrDefault().getLabel() + " creating '" + getId() + "'";
	}

	@Override
	public void onApplicationEvent(ApplicationContextEvent event) {
		// The identity check skips events from other contexts, so a device reacts only to the
		// lifecycle of the context that holds this bean.
		if (event.getApplicationContext() != appContext) {
			return;
		}
		CommonDevice device;
		try {
			// On the first event this may create the device; any checked failure is rethrown
			// unchecked.
			device = getObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Other context events, such as start or stop, are received but passed on to no device.
		if (event instanceof ContextRefreshedEvent) {
			device.onContextRefreshed();
		}
		if (event instanceof ContextClosedEvent) {
			device.onContextClosed();
		}
	}

	public void setDeviceProvider(CommonDeviceProvider deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

	public void setId(String id) {
		this.id = id;
	}

}
