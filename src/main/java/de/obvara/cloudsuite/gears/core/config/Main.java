package de.obvara.cloudsuite.gears.core.config;

import de.obvara.spring.boot.XSpringApplicationBuilder;
import de.obvara.spring.license.LicenseCheckListener;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.actuate.autoconfigure.security.servlet.ManagementWebSecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.security.oauth2.client.servlet.OAuth2ClientAutoConfiguration;
import org.springframework.boot.autoconfigure.security.oauth2.resource.servlet.OAuth2ResourceServerAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityFilterAutoConfiguration;
import org.springframework.boot.autoconfigure.transaction.TransactionAutoConfiguration;
import org.springframework.context.annotation.Import;

/**
 * The start of the gears core server: the configurations of this package (GearsCoreConfig,
 * WebApplicationConfig, the JAX-RS application under "/api" and the services' beans), the claptz
 * container, the JAX-RS services of "de.obvara.cloudsuite.gears.core.service" and the meeting
 * service. Like the validator it needs no database; its start is refused unless the licence of
 * the product "de.obvara.cloudsuite.product.gears" is valid.
 */
@SpringBootApplication(scanBasePackages = { "de.obvara.cloudsuite.gears.core.config",
		"de.obvara.cloudsuite.gears.core.service", "de.obvara.cloudsuite.meeting.service" }, exclude = {
				DataSourceAutoConfiguration.class, LiquibaseAutoConfiguration.class,
				HibernateJpaAutoConfiguration.class, TransactionAutoConfiguration.class,
				SecurityAutoConfiguration.class, SecurityFilterAutoConfiguration.class,
				ManagementWebSecurityAutoConfiguration.class, OAuth2ResourceServerAutoConfiguration.class,
				OAuth2ClientAutoConfiguration.class })
@Import(ClaptzConfig.class)
public class Main {

	public static void main(String[] args) {
		run(args);
	}

	public static void run(String[] args) {
		SpringApplication app = new XSpringApplicationBuilder(Main.class).build();
		app.addListeners(new LicenseCheckListener());
		app.run(args);
	}

}
