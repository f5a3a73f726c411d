/*
 * Starts the validator web application with Spring Boot, either standalone through main or inside
 * a servlet container through SpringBootServletInitializer. Both paths call configure, which
 * registers this class as the application source. Only the standalone path goes through run, which
 * builds the application from an XSpringApplicationBuilder and attaches a LicenseCheckListener
 * before starting it.
 */
package de.obvara.cloudsuite.gears.validator.main;

import de.obvara.cloudsuite.gears.validator.config.CorsConfig;
import de.obvara.cloudsuite.gears.validator.config.GearsValidatorConfig;
import de.obvara.cloudsuite.gears.validator.config.ProfileDebugConfig;
import de.obvara.cloudsuite.gears.validator.config.ProfileDevConfig;
import de.obvara.cloudsuite.gears.validator.config.WebApplicationConfig;
import de.obvara.spring.boot.XSpringApplicationBuilder;
import de.obvara.spring.license.LicenseCheckListener;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.actuate.autoconfigure.security.servlet.ManagementWebSecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.security.oauth2.client.servlet.OAuth2ClientAutoConfiguration;
import org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityFilterAutoConfiguration;
import org.springframework.boot.autoconfigure.transaction.TransactionAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;

/**
 * Spring Boot auto-creates no data source, Liquibase run, transaction manager, security filter
 * chain or OAuth2 client/resource-server setup here. Five configuration classes are imported, and
 * every spring-beans.xml on the classpath is loaded, since classpath*: matches all classpath
 * roots.
 */
@SpringBootApplication(exclude = { DataSourceAutoConfiguration.class,
		LiquibaseAutoConfiguration.class,
		TransactionAutoConfiguration.class,
		SecurityAutoConfiguration.class,
		SecurityFilterAutoConfiguration.class,
		ManagementWebSecurityAutoConfiguration.class,
		OAuth2ResourceServerAutoConfiguration.class,
		OAuth2ClientAutoConfiguration.class,
})
@Import({ WebApplicationConfig.class, CorsConfig.class, GearsValidatorConfig.class,
		ProfileDevConfig.class, ProfileDebugConfig.class })
@ImportResource("classpath*:spring-beans.xml")
public class Main extends SpringBootServletInitializer {

	/**
	 * Process with arguments.
	 */
	public static void main(String[] args) {
		// An instance is needed because run and the builder factory are overridable instance
		// methods.
		Main main = new Main();
		main.run(args);
	}

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
		return builder.sources(Main.class);
	}

	// Subclasses can override this to supply a different builder to run.
	protected SpringApplicationBuilder createSpringApplicationBuilder() {
		return new XSpringApplicationBuilder();
	}

	public void run(String[] args) {
		SpringApplicationBuilder builder = createSpringApplicationBuilder();
		// configure must run before build so that Main is a registered source.
		configure(builder);
		SpringApplication app = builder.build();
		// The listener is added before app.run so it sees every startup event; the
		// servlet-container path never reaches this line.
		app.addListeners(new LicenseCheckListener());
		app.run(args);
	}
}
