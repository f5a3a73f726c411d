/*
 * Starts the Spring Boot application either standalone through main or as a deployed servlet
 * application through SpringBootServletInitializer. The Liquibase, servlet security and Hibernate
 * JPA auto-configurations are left out, and the beans from GearsValidatorAdminConfiguration and
 * every spring-beans.xml on the classpath are pulled in. For a standalone start, run builds the
 * application from the builder that createSpringApplicationBuilder returns, sets Main as its
 * source through configure, and registers a LicenseCheckListener before starting.
 */
package de.obvara.cloudsuite.gears.validator.admin.main;

import de.obvara.cloudsuite.gears.validator.admin.backend.GearsValidatorAdminConfiguration;
import de.obvara.spring.boot.XSpringApplicationBuilder;
import de.obvara.spring.license.LicenseCheckListener;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.actuate.autoconfigure.security.servlet.ManagementWebSecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityFilterAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;

/*
 * the application entry for Spring
 */
@SpringBootApplication(exclude = {
		LiquibaseAutoConfiguration.class,
		SecurityAutoConfiguration.class,
		SecurityFilterAutoConfiguration.class,
		ManagementWebSecurityAutoConfiguration.class,
		HibernateJpaAutoConfiguration.class })
@Import({ GearsValidatorAdminConfiguration.class })
@ImportResource("classpath*:spring-beans.xml")
public class Main extends SpringBootServletInitializer {

	public static void main(String[] args) {
		new Main().run(args);
	}

	// register the entry class by providing it as source
	@Override
	protected SpringApplicationBuilder configure(
			SpringApplicationBuilder builder) {
		return builder.sources(Main.class);
	}

	// Subclasses can override this factory to supply a different builder type; run uses whatever
	// it returns.
	protected SpringApplicationBuilder createSpringApplicationBuilder() {
		return new XSpringApplicationBuilder();
	}

	public void run(String[] args) {
		SpringApplicationBuilder builder = createSpringApplicationBuilder();
		// The returned builder is ignored because sources mutates this same builder.
		configure(builder);
		SpringApplication app = builder.build();
		// The listener must be added before run, otherwise it misses the startup events.
		app.addListeners(new LicenseCheckListener());
		app.run(args);
	}

}
