package de.obvara.spring.eclipselink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.transaction.jta.JtaTransactionManager;

/**
 * The EclipseLink vendor properties: no weaving, flush on commit, shared cache switched off only
 * on request, and an explicit logger or the SLF4J bridge when it is on the class path.
 */
class EclipseLinkJpaConfigurationTest {

	private static EclipseLinkJpaConfiguration configuration(EclipseLinkJpaProperties properties) {
		return new EclipseLinkJpaConfiguration(null, new JpaProperties(),
				new StaticListableBeanFactory().getBeanProvider(JtaTransactionManager.class), properties);
	}

	@Test
	void vendorProperties() {
		EclipseLinkJpaProperties properties = new EclipseLinkJpaProperties();
		properties.setSharedCacheEnabled(true);
		EclipseLinkJpaConfiguration configuration = configuration(properties);
		Map<String, Object> vendor = configuration.getVendorProperties(null);
		assertEquals("false", vendor.get("eclipselink.weaving")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("COMMIT", vendor.get("eclipselink.persistence-context.flush-mode")); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.customizeVendorProperties(vendor);
		assertFalse(vendor.containsKey("eclipselink.cache.shared.default")); //$NON-NLS-1$
		// org.eclipse.persistence.logging.slf4j is not on the class path
		assertEquals("JavaLogger", vendor.get("eclipselink.logging.logger")); //$NON-NLS-1$ //$NON-NLS-2$

		properties.setSharedCacheEnabled(false);
		properties.setLogger("DefaultLogger"); //$NON-NLS-1$
		configuration.customizeVendorProperties(vendor);
		assertEquals("false", vendor.get("eclipselink.cache.shared.default")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("DefaultLogger", vendor.get("eclipselink.logging.logger")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
