/*
 * Sets up EclipseLink as the JPA provider for a Spring Boot application, building on Spring Boot's
 * JpaBaseConfiguration with an EclipseLink vendor adapter. getVendorProperties returns fixed
 * EclipseLink settings, and customizeVendorProperties adds settings to a given map from the bound
 * EclipseLinkJpaProperties.
 */
package de.obvara.spring.eclipselink;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.orm.jpa.JpaBaseConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.vendor.EclipseLinkJpaVendorAdapter;
import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.util.ClassUtils;

@Configuration
@EnableConfigurationProperties(EclipseLinkJpaProperties.class)
public class EclipseLinkJpaConfiguration extends JpaBaseConfiguration {

	/**
	 * Used as the logger only when no logger is configured and this class can be loaded.
	 */
	private static final String SLF4J_LOGGER_CLASSNAME = "org.eclipse.persistence.logging.slf4j.SLF4JLogger";

	private EclipseLinkJpaProperties properties;

	public EclipseLinkJpaConfiguration(
			DataSource dataSource, JpaProperties jpaProperties,
			ObjectProvider<JtaTransactionManager> jtaTransactionManager,
			EclipseLinkJpaProperties properties) {
		super(dataSource, jpaProperties, jtaTransactionManager);
		this.properties = properties;
	}

	@Override
	protected EclipseLinkJpaVendorAdapter createJpaVendorAdapter() {
		return new EclipseLinkJpaVendorAdapter();
	}

	/**
	 * Builds a new map on each call; the dataSource argument is not read.
	 */
	protected Map<String, Object> getVendorProperties(DataSource dataSource) {
		Map<String, Object> vendorProperties = new HashMap<>();
		// if Weaving should be enabled, add the correct LoadTimeWeaver support to
		// LocalContainerEntityManagerFactoryBean
		vendorProperties.put("eclipselink.weaving", "false");
		// flush pending changes only on commit, not before each query
		vendorProperties.put("eclipselink.persistence-context.flush-mode", "COMMIT");
		return vendorProperties;
	}

	protected void customizeVendorProperties(Map<String, Object> vendorProperties) {
		// The key is added only when the shared cache is disabled; otherwise the map is left
		// without it.
		if (!properties.isSharedCacheEnabled()) {
			vendorProperties.put("eclipselink.cache.shared.default", "false");
		}
		// Precedence: an explicitly configured logger wins, then SLF4J if it is on the classpath,
		// and otherwise "JavaLogger".
		String logger = properties.getLogger();
		if (logger == null) {
			if (ClassUtils.isPresent(SLF4J_LOGGER_CLASSNAME, getClass()
					.getClassLoader())) {
				logger = SLF4J_LOGGER_CLASSNAME;
			} else {
				logger = "JavaLogger";
			}
		}
		// The logger key is always written, replacing any value the map already held.
		vendorProperties.put("eclipselink.logging.logger", logger);

	}
}
