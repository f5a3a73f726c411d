package de.obvara.cloudsuite.gears.validator.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.cloudsuite.gears.validator.config.JerseyConfig;
import de.obvara.cloudsuite.gears.validator.processor.ReportProcessor;
import de.obvara.cloudsuite.gears.validator.processor.RuleProcessor;
import de.obvara.cloudsuite.gears.validator.processor.ValidationProcessor;
import de.obvara.cloudsuite.gears.validator.service.validator.impl.SvcValidator;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;
import de.obvara.tools.conversation.service.impl.SvcConversation;
import de.obvara.tools.license.LicenseException;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * The start of the validator server: the context comes up with its web server, Jersey
 * resources, processors and services, then the licence check refuses the start, as no licence
 * exists.
 */
class MainTest {

	/**
	 * The program's start, noting the context, the port of the web server and the Jersey
	 * resources once it is refreshed.
	 */
	static class ObservedMain extends Main {

		ConfigurableApplicationContext context;

		int port;

		Set<Class<?>> resources;

		List<Object> beans;

		@Override
		protected SpringApplicationBuilder createSpringApplicationBuilder() {
			return super.createSpringApplicationBuilder().listeners(new ApplicationListener<ContextRefreshedEvent>() {
				@Override
				public void onApplicationEvent(ContextRefreshedEvent event) {
					context = (ConfigurableApplicationContext) event.getApplicationContext();
					port = ((ServletWebServerApplicationContext) context).getWebServer().getPort();
					resources = context.getBean(JerseyConfig.class).getClasses();
					beans = List.of(context.getBean(SvcValidator.class), context.getBean(ValidationProcessor.class),
							context.getBean(RuleProcessor.class), context.getBean(ReportProcessor.class));
				}
			});
		}
	}

	@TempDir
	Path dir;

	@Test
	void startIsRefusedByTheLicenceCheck() {
		ObservedMain main = new ObservedMain();
		LicenseException refused = assertThrows(LicenseException.class,
				() -> main.run(new String[] { "--server.port=0", "--cloudsuite.data.dir=" + dir.resolve("data"),
						"--cloudsuite.config.shared=" + dir.resolve("config"),
						"--cloudsuite.config.user=" + dir.resolve("user") }));
		assertTrue(refused.getMessage().endsWith("start refused"), refused.getMessage());
		// before, the context had started: web server, /api resources, processors and services
		assertNotNull(main.context);
		assertTrue(main.port > 0);
		assertTrue(main.resources.contains(SvcConversation.class));
		assertEquals(4, main.beans.size());
		// and the refusal closed it
		assertFalse(main.context.isActive());
		// its DB key store was the active virtual key store: later tests get the default
		VirtualKeyStore.set(null);
	}

}
