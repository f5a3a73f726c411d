/*
 * Wires report creation as Spring beans. A Thymeleaf engine renders template text passed in
 * directly as a string, with argument and resource message lookup, java.time formatting and a
 * validation-report dialect, and is wrapped by the dispatch report creator. A separate template
 * factory finds templates through a lookup locator built from a classpath locator and the injected
 * locator factories.
 */
package de.obvara.cloudsuite.gears.report.config;

import de.obvara.cloudsuite.gears.report.thymeleaf.ValidationReportDialect;
import de.obvara.report.api.ITemplateFactory;
import de.obvara.report.common.ArgsMessageResolver;
import de.obvara.report.common.ResourceMessageResolver;
import de.obvara.report.common.StandardTemplateFactory;
import de.obvara.report.thymeleaf.ThymeleafDispatchReportCreator;
import de.obvara.tools.locator.ClassResourceLocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LookupLocatorFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.extras.java8time.dialect.Java8TimeDialect;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.StringTemplateResolver;

/**
 * Zentrale Auswahl der zu verwendenden Templates in der Report-Creation.
 */
@Configuration
public class ReportConfig {

	/**
	 * Qualifier that marks the beans collected into locatorFactories.
	 */
	public static final String QUALIFIER_TEMPLATE_LOCATORS = "templateLocators"; //$NON-NLS-1$

	/**
	 * Injected by Spring and read only in templateFactory, where each entry is added after the
	 * built-in locator.
	 */
	@Autowired
	@Qualifier(QUALIFIER_TEMPLATE_LOCATORS)
	private List<ILocatorFactory> locatorFactories;

	/**
	 * Not a bean, so each call builds a new factory; it is used only inside templateFactory.
	 */
	public ILocatorFactory builtinTemplateLocatorFactory() {
		// Maps a template name to a classpath resource under /templates/, e.g. "report.html"
		// becomes "/templates/report.html".
		return (name) -> new ClassResourceLocator(getClass(),
				"/templates/" + name); //$NON-NLS-1$
	}

	@Bean
	public ThymeleafDispatchReportCreator reportCreator() {
		// Inside a Configuration class this call goes through Spring's bean-method proxy, so it
		// returns the shared engine bean rather than a second engine.
		return new ThymeleafDispatchReportCreator(reportTemplateEngine());
	}

	@Bean
	public TemplateEngine reportTemplateEngine() {
		TemplateEngine templateEngine = new TemplateEngine();
		// A StringTemplateResolver treats the template name given to the engine as the template
		// content itself, so template text must be loaded elsewhere and passed in.
		StringTemplateResolver templateResolver = new StringTemplateResolver();
		templateResolver.setTemplateMode(TemplateMode.HTML);
		templateEngine.setTemplateResolver(templateResolver);
		ArgsMessageResolver argsResolver = new ArgsMessageResolver();
		// Templates reach this resolver under the name "texts".
		argsResolver.setName("texts"); //$NON-NLS-1$
		templateEngine.addMessageResolver(argsResolver);
		// Added after the argument resolver, so the engine holds both.
		templateEngine.addMessageResolver(new ResourceMessageResolver());
		templateEngine.addDialect(new Java8TimeDialect());
		templateEngine.addDialect(new ValidationReportDialect());
		return templateEngine;
	}

	@Bean
	public ITemplateFactory templateFactory() {
		StandardTemplateFactory factory = new StandardTemplateFactory();
		LookupLocatorFactory locatorFactory = new LookupLocatorFactory(
				new ILocatorFactory[] { builtinTemplateLocatorFactory() });
		// The built-in classpath locator goes first in the array, and the injected factories are
		// appended after it in list order.
		locatorFactories.stream().forEach((l) -> locatorFactory.addLocatorFactory(l));
		factory.setLocatorFactory(locatorFactory);
		return factory;
	}

}
