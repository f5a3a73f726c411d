package de.obvara.cloudsuite.gears.demo.main;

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
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.PropertySource;

/**
 * The start of the demo backend: its JAX-RS application under "/api" (demo service,
 * authentication), the session's backend and authentication, the demo users' store and the auth
 * modules of demo-beans.xml. It calls the gears core server ("demo.gears.url"). Defaults (port,
 * context path "/cloudsuite-gears/demo") are in demo.properties beside it; its start is refused
 * unless the licence of the product "de.obvara.cloudsuite.product.gears" is valid.
 */
@SpringBootApplication(scanBasePackages = { "de.obvara.cloudsuite.gears.demo.main",
		"de.obvara.cloudsuite.gears.demo.model" }, exclude = { DataSourceAutoConfiguration.class,
				LiquibaseAutoConfiguration.class, HibernateJpaAutoConfiguration.class,
				TransactionAutoConfiguration.class, SecurityAutoConfiguration.class,
				SecurityFilterAutoConfiguration.class, ManagementWebSecurityAutoConfiguration.class,
				OAuth2ResourceServerAutoConfiguration.class, OAuth2ClientAutoConfiguration.class })
@ImportResource("classpath:/de/obvara/cloudsuite/gears/demo/main/demo-beans.xml")
@PropertySource("classpath:/de/obvara/cloudsuite/gears/demo/main/demo.properties")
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
