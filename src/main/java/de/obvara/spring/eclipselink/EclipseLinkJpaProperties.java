package de.obvara.spring.eclipselink;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The EclipseLink settings of {@link EclipseLinkJpaConfiguration}, under
 * "spring.jpa.eclipselink": whether the shared (second level) cache is on and the name or class
 * of the EclipseLink logger (unset: SLF4J if present, else EclipseLink's JavaLogger).
 */
@ConfigurationProperties(prefix = "spring.jpa.eclipselink")
public class EclipseLinkJpaProperties {

	private boolean sharedCacheEnabled = true;

	private String logger;

	public String getLogger() {
		return logger;
	}

	public boolean isSharedCacheEnabled() {
		return sharedCacheEnabled;
	}

	public void setLogger(String logger) {
		this.logger = logger;
	}

	public void setSharedCacheEnabled(boolean sharedCacheEnabled) {
		this.sharedCacheEnabled = sharedCacheEnabled;
	}

}
