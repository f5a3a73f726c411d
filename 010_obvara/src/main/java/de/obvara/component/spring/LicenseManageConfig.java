/*
 * Registers two Spring beans. The first is a listener that runs LicenseMBeanDeployer on each
 * ContextRefreshedEvent. The second is a health contributor that reports licensing state through
 * LicensingHealthIndicator.
 */
package de.obvara.component.spring;

import de.obvara.license.manage.LicensingHealthIndicator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.license.mbean.LicenseMBeanDeployer;

import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;

@Configuration
public class LicenseManageConfig {

	@Bean
	public ApplicationListener<ContextRefreshedEvent> licenseMBeanDeployer() {
		return new ApplicationListener<ContextRefreshedEvent>() {
			@Override
			public void onApplicationEvent(ContextRefreshedEvent event) {
				try {
					// The anonymous listener passes itself as the call's source, with an empty
					// argument set. A FunctorException is swallowed, so a failed deployment does
					// not interrupt the context refresh.
					new LicenseMBeanDeployer().perform(new FunctorCall(this, Args
							.create()));
				} catch (FunctorException e) {
					// ignore
				}
			}
		};
	}

	/**
	 * This is a HealthContributor bean, so Spring Boot actuator picks it up as part of the
	 * application's health.
	 */
	@Bean
	public HealthContributor licensingHealthIndicator() {
		return new LicensingHealthIndicator();
	}

}
