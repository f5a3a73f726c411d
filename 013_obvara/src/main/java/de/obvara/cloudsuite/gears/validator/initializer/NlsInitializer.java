/*
 * At context initialization, puts a ThreadNlsContext and a message bundle factory into the service
 * locator. The factory may start with a directory-backed factory, added when the i18n directory
 * yields a class loader. A default NlsContextMessageBundleFactory is always combined in last. The
 * directory comes from the prefixed "i18n.dir" property, or else from an "i18n" folder under the
 * prefixed "config.shared" value.
 */
package de.obvara.cloudsuite.gears.validator.initializer;

import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.message.BasicMessageBundleFactory;
import de.obvara.tools.message.IMessageBundleFactory;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.message.NlsContextMessageBundleFactory;
import de.obvara.tools.nls.INlsContext;
import de.obvara.tools.nls.ThreadNlsContext;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.Order;

// Very early in the bootstrapping sequence
@Order(NlsInitializer.PRECEDENCE)
public class NlsInitializer
		implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	public static final int PRECEDENCE = -98;

	private static final Logger Log = LoggerFactory.getLogger(NlsInitializer.class);

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		INlsContext nlsContext = new ThreadNlsContext();
		ServiceLocator.get().put(INlsContext.class, nlsContext);

		// Starts as null, so the first combineFactory call receives null as its first argument.
		IMessageBundleFactory factory = null;

		// The configured i18n directory has priority
		String key = ApplicationComponent.get().prefixProperty("i18n.dir");

		String i18nDir = applicationContext.getEnvironment().getProperty(key);

		// Any empty result, whether the property is unset or blank, falls through to the
		// config-shared location, e.g. "<config.shared>/i18n".
		if (StringTools.isEmpty(i18nDir)) {
			// possibly not set, fall back to have the resources inside the 'config' dir
			key = ApplicationComponent.get().prefixProperty("config.shared");
			i18nDir = PathTools.join(
					applicationContext.getEnvironment().getProperty(key), "i18n");
		}
		ClassLoader classLoader;
		try {
			//Creating classloader for getting message files path
			classLoader = BasicMessageBundleFactory.createClassLoader(null, i18nDir);

			//Verifying if classloader instance is created or not
			if (classLoader != null) {
				NlsContextMessageBundleFactory directoryFactory = new NlsContextMessageBundleFactory();
				directoryFactory.setClassloader(classLoader);
				factory = MessageTools.combineFactory(factory, directoryFactory);
				Log.info(
						"i18n resources loaded from {}", i18nDir);
			} else {
				Log.info(
						"i18n no local resources at ({})", i18nDir);
			}
		} catch (IOException e) {
			Log.warn(
					"i18n resources lookup failed for {}", i18nDir, e);
		}
		// Reached on every path, including the IOException path, so the default factory is always
		// part of the registered factory.
		factory = MessageTools.combineFactory(factory, new NlsContextMessageBundleFactory());
		ServiceLocator.get().put(IMessageBundleFactory.class, factory);

	}
}
