/*
 * Starts a Spring annotation context with a test property source and the ServiceLocator
 * initializer, then checks the glue. Service beans become reachable through ServiceLocator while
 * the context is open, and the primary bean wins among several of one type. Spring properties
 * appear as read-only preferences under a mapped node name, and a property subset resolver
 * evaluates keys below a prefix. Both tests build a fresh context with start and close it via
 * try-with-resources.
 */
package de.obvara.spring.boot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.spring.preferences.SpringMappedPreferences;
import de.obvara.spring.properties.PropertySourceSubsetResolver;
import de.obvara.tools.correlation.CorrelationProvider;
import de.obvara.tools.correlation.ICorrelationProvider;
import de.obvara.tools.correlation.ThreadLocalCorrelationProvider;
import de.obvara.tools.crypto.ISecretStore;
import de.obvara.tools.crypto.SecretStore;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.MapPropertySource;

class SpringGlueTest {

	/**
	 * Declares two ISecretStore beans, of which secretStoreMain is primary, a correlation
	 * provider, preferences mapping "de.obvara.prefs.security.smartcard" to the property prefix
	 * "smartcard", and a resolver over the prefix "config".
	 */
	@Configuration
	static class Config {
		@Bean
		public ICorrelationProvider correlationProvider() {
			return new ThreadLocalCorrelationProvider();
		}

		@Bean
		@Primary
		public ISecretStore secretStoreMain() {
			return new SecretStore();
		}

		@Bean
		public ISecretStore secretStoreOther() {
			return new SecretStore();
		}

		@Bean
		public SpringMappedPreferences preferencesSpring() {
			SpringMappedPreferences result = new SpringMappedPreferences();
			result.getNameMapping().put("de.obvara.prefs.security.smartcard", "smartcard");
			return result;
		}

		@Bean
		public PropertySourceSubsetResolver expressionResolverConfig() {
			return new PropertySourceSubsetResolver("config");
		}
	}

	/**
	 * The test source is added first, giving it the highest precedence. "smartcard.timeout" is the
	 * placeholder "${config.timeout}", which resolves to "30". The initializer is applied before
	 * register and refresh, the order Spring expects of context initializers.
	 */
	static AnnotationConfigApplicationContext start() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
				Map.of("smartcard.reader", "Reader 1", "smartcard.pin.length", "6", "smartcard.timeout", "${config.timeout}",
						"config.timeout", "30")));
		new XSpringApplicationBuilder.ServiceLocatorInitializer().initialize(context);
		context.register(Config.class);
		context.refresh();
		return context;
	}

	@Test
	void serviceBeansReachServiceLocator() {
		// Registrations left by other code are removed first, so the assertions see only this
		// context's beans; they are removed again at the end for the tests that follow.
		ServiceLocator.get().remove(ICorrelationProvider.class);
		ServiceLocator.get().remove(ISecretStore.class);
		ICorrelationProvider bean;
		try (AnnotationConfigApplicationContext context = start()) {
			// The bean is kept outside the try block to compare it with the provider after the
			// context is closed.
			bean = context.getBean(ICorrelationProvider.class);
			assertSame(bean, CorrelationProvider.get());
			// of several beans, the primary one
			assertSame(context.getBean("secretStoreMain"), ServiceLocator.get().get(ISecretStore.class));
		}
		// withdrawn on close: the default is created again
		assertNotSame(bean, CorrelationProvider.get());
		ServiceLocator.get().remove(ICorrelationProvider.class);
		ServiceLocator.get().remove(ISecretStore.class);
	}

	@Test
	void mappedPreferencesAndProperties() throws Exception {
		// With the mapping, node "/de.obvara.prefs.security.smartcard" reads the properties below
		// "smartcard.".
		try (AnnotationConfigApplicationContext context = start()) {
			IPreferences root = context.getBean(SpringMappedPreferences.class);
			IPreferences smartcard = root.node("/de.obvara.prefs.security.smartcard");
			assertEquals("Reader 1", smartcard.get("reader"));
			// "timeout" reads "${config.timeout}", which resolves to 30.
			assertEquals(30, smartcard.getInt("timeout", 0)); // placeholders resolved
			// "smartcard.pin.length" is reached as key "length" of child node "pin", not as a key
			// of this node.
			assertEquals(6, smartcard.node("pin").getInt("length", 0));
			assertNull(smartcard.get("unknown"));
			// Only the direct keys "reader" and "timeout" are listed; "pin.length" belongs to the
			// child node.
			assertArrayEquals(new String[] { "reader", "timeout" },
					Arrays.stream(smartcard.keys()).sorted().toArray());
			// These preferences are read-only; put throws.
			assertThrows(UnsupportedOperationException.class, () -> smartcard.put("reader", "x"));

			PropertySourceSubsetResolver config = context.getBean(PropertySourceSubsetResolver.class);
			// "timeout" is looked up as "config.timeout" and returned as the string "30"; an
			// unknown key throws EvaluationException.
			assertEquals("30", config.evaluate("timeout", Args.create()));
			assertThrows(EvaluationException.class, () -> config.evaluate("missing", Args.create()));
		}
	}
}
