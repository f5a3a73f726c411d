/*
 * Main Spring configuration: it scans de.obvara.component.spring and imports the JPA, model,
 * database key store and report configurations. It declares shared infrastructure beans for
 * placeholder resolution, conversion, correlation, expression prefixes, licensing, scoped
 * preferences, security provider installers, SSL, trust and webhooks. It also declares two
 * variable namespaces with sample variables. Several bean methods call each other. Because the
 * class is a @Configuration proxy, those calls return the container's singletons rather than new
 * objects, which ties the expression, preference and variable beans together.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.cloudsuite.gears.report.config.ReportConfig;
import de.obvara.cloudsuite.gears.validator.db.GearsValidatorModelConfiguration;
import de.obvara.cloudsuite.tools.spring.MapToListOfArguments;
import de.obvara.cloudsuite.tools.spring.MapToSettingsConverter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProviderRegistry;
import de.obvara.security.certificate.provider.SpringCertificateProviderRegistry;
import de.obvara.security.certificate.trustrepository.DefaultTrustRepository;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.provider.ObvaraProviderInstaller;
import de.obvara.security.tl.TrustedListCertificateProvider;
import de.obvara.security.virtualkeystore.db.DBKeyStoreConfiguration;
import de.obvara.spring.converter.MapToArgsConverter;
import de.obvara.spring.converter.MessageToStringConverter;
import de.obvara.spring.converter.StringToArgsConverter;
import de.obvara.spring.eclipselink.EclipseLinkJpaConfiguration;
import de.obvara.spring.listener.EagerInitializerListener;
import de.obvara.spring.preferences.SpringMappedPreferences;
import de.obvara.spring.properties.PropertySourceSubsetResolver;
import de.obvara.spring.properties.SpringPropertiesElementConfigurationProvider;
import de.obvara.spring.secret.SecretToStringConverter;
import de.obvara.spring.secret.StringToSecretConverter;
import de.obvara.spring.security.GrantedAuthorityConverter;
import de.obvara.spring.tools.RuntimePlaceholderConfigurer;
import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.bean.IBeanInstallationInstruction;
import de.obvara.tools.correlation.ICorrelationProvider;
import de.obvara.tools.correlation.LogCorrrelationChangeListener;
import de.obvara.tools.correlation.ThreadLocalCorrelationProvider;
import de.obvara.tools.expression.ExpressionDefinition;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.PreferencesResolver;
import de.obvara.tools.expression.VariableNamespacesResolver;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.preferences.IPreferencesFactory;
import de.obvara.tools.preferences.common.ScopedPreferencesFactory;
import de.obvara.tools.ssl.ConfigurableSslContextProvider;
import de.obvara.tools.ssl.ISslContextProvider;
import de.obvara.tools.ui.toolkit.IToolkit;
import de.obvara.tools.ui.toolkit.SilentToolkit;
import de.obvara.tools.variable.Variable;
import de.obvara.tools.variable.VariableNamespace;
import de.obvara.tools.webhook.api.IWebhookRegistry;
import de.obvara.tools.webhook.impl.StandardWebhookRegistry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.convert.ApplicationConversionService;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.env.ConfigurableEnvironment;

@ComponentScan(value = "de.obvara.component.spring")
@Import({ EclipseLinkJpaConfiguration.class, GearsValidatorModelConfiguration.class,
		DBKeyStoreConfiguration.class, ReportConfig.class })
@Configuration
public class GearsValidatorConfig {

	// Used only to resolve the preferences directory in preferences().
	@Autowired
	private ConfigurableEnvironment env;

	@Value("${conversation.legacyIntegrationSupport:false}")
	private boolean legacyIntegrationSupport = false;

	// Static, so Spring can create this bean before it instantiates this configuration class and
	// injects its fields.
	@Bean
	public static RuntimePlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
		return new RuntimePlaceholderConfigurer();
	}

	@Bean
	public ICertificateProviderRegistry certificateProviderRegistry() {
		return new SpringCertificateProviderRegistry();
	}

	@Bean
	public ConversionService conversionService() {
		// ApplicationConversionService starts with Spring Boot's default converters, and the
		// project converters are added on top. Unlike ConverterRegistrar, this list has no SSL
		// context converter.
		ApplicationConversionService result = new ApplicationConversionService();
		result.addConverter(new MessageToStringConverter());
		result.addConverter(new MapToArgsConverter());
		result.addConverter(new MapToSettingsConverter());
		result.addConverter(new MapToListOfArguments());
		result.addConverter(new StringToArgsConverter());
		result.addConverter(new GrantedAuthorityConverter());
		result.addConverter(new StringToSecretConverter());
		result.addConverter(new SecretToStringConverter());
		return result;
	}

	@Bean
	public ICorrelationProvider correlationProvider() {
		ThreadLocalCorrelationProvider result = new ThreadLocalCorrelationProvider();
		// The listener is attached before the provider is returned, so it is notified of changes
		// from the first use on.
		result.addChangeListener(new LogCorrrelationChangeListener());
		return result;
	}

	@Bean
	public EagerInitializerListener eagerInitializer() {
		return new EagerInitializerListener();
	}

	@Bean
	public SpringPropertiesElementConfigurationProvider elementAdapter() {
		return new SpringPropertiesElementConfigurationProvider();
	}

	@Bean
	public ExpressionDefinition expressionDefinitionConfig() {
		// The call goes through the proxy, so the "config" prefix uses the
		// PropertySourceSubsetResolver bean defined below rather than a second instance.
		return new ExpressionDefinition("config", expressionResolverConfig());
	}

	@Bean
	public ExpressionDefinition expressionDefinitionPreferences() {
		return new ExpressionDefinition("preferences",
				new PreferencesResolver.PreferencesResolverMain());
	}

	@Bean
	public ExpressionDefinition expressionDefinitionPreferencesRoot() {
		return new ExpressionDefinition("preferencesRoot",
				new PreferencesResolver.PreferencesResolverRoot());
	}

	// The "variables" prefix defined here is the one used by the placeholders in the greeting
	// variables below.
	@Bean
	public ExpressionDefinition expressionDefinitionVariables() {
		return new ExpressionDefinition("variables",
				new VariableNamespacesResolver(), Mode.TRUSTED);
	}

	@Bean
	public PropertySourceSubsetResolver expressionResolverConfig() {
		return new PropertySourceSubsetResolver("config");
	}

	@Bean
	public LicenseProduct licenseProduct() {
		// Marked as the main product. Its version is read from ApplicationComponent when the bean
		// is created, and the configuration instance itself is stored as its context.
		LicenseProduct licenseProduct = new LicenseProduct();
		licenseProduct.setId("de.obvara.cloudsuite.product.gears.validator");
		licenseProduct.setLabel("Sign Live! cloud suite gears validator");
		licenseProduct.setVersion(ApplicationComponent.get().getVersion());
		licenseProduct.setMain(true);
		licenseProduct.setContext(this);
		return licenseProduct;
	}

	@Bean
	public IPreferencesFactory preferences() {
		// Combines two sources under the main node de.obvara.prefs.common: the Spring-mapped
		// preferences as scope SPRING and a file directory as scope USER.
		// resolveRequiredPlaceholders throws when cloudsuite.data.dir is not set, so bean creation
		// fails. With cloudsuite.data.dir=/srv/data, the USER directory is /srv/data/preferences.
		ScopedPreferencesFactory result = new ScopedPreferencesFactory();
		result.setMainName("de.obvara.prefs.common");
		// preferencesSpring() returns the proxied singleton, so this is the same
		// SpringMappedPreferences bean declared below.
		result.registerPreferences("SPRING", preferencesSpring(), false);
		String resolved = env
				.resolveRequiredPlaceholders("${cloudsuite.data.dir}/preferences");
		ILocator scopeLocator = new FileLocator(resolved);
		result.registerPreferenceDirectory("USER", scopeLocator, true);
		return result;
	}

	@Bean
	public SpringMappedPreferences preferencesSpring() {
		SpringMappedPreferences result = new SpringMappedPreferences();
		// Maps preference node names to short names, e.g. de.obvara.prefs.security.digsig maps
		// to digsig.
		result.getNameMapping().put("de.obvara.prefs.security.deviceProviders",
				"deviceProviders");
		result.getNameMapping().put("de.obvara.prefs.security.smartcard",
				"smartcard");
		result.getNameMapping().put("de.obvara.prefs.security.digsig", "digsig");
		return result;
	}

	// Declared as IBeanInstallationInstruction beans, so ClaptzConfig's pre-start hook finds and
	// logs them by type, together with any other such beans.
	@Bean
	public IBeanInstallationInstruction providerInstallerBouncyCastle() {
		return new BouncyCastleProviderInstaller();
	}

	@Bean
	public IBeanInstallationInstruction providerInstallerObvara() {
		return new ObvaraProviderInstaller();
	}

	// Spring Boot calls ApplicationRunner beans once the context has started.
	@Bean
	public ApplicationRunner runnerPublish() {
		return new PublishApplicationStart();
	}

	// @Primary makes this the provider that is chosen when a single ISslContextProvider is
	// injected by type and several exist.
	@Primary
	@Bean
	public ISslContextProvider sslContextProvider() {
		return new ConfigurableSslContextProvider();
	}

	@Bean
	public IToolkit toolkit() {
		return new SilentToolkit();
	}

	@Bean
	public DefaultTrustRepository trustRepository() {
		TrustedListCertificateProvider trustedListCertificateProvider = new TrustedListCertificateProvider();
		DefaultTrustRepository result = new DefaultTrustRepository();
		return result;
	}

	@Bean
	public ICertificateProvider trustedListCertificateProvider() {
		return new TrustedListCertificateProvider();
	}

	@Bean
	public Variable variableGlobalGreeting() {
		// The return value is discarded. Through the proxy, the call only makes sure the global
		// namespace bean exists before this variable is created.
		variableNsGlobal();
		Variable variable = new Variable();
		variable.setNamespace("global");
		variable.setName("greeting");
		// The placeholder names the "name" variable of the global namespace, which
		// variableGlobalName sets to "Example Corp".
		variable.setValue("hello, ${variables.global.name}");
		return variable;
	}

	@Bean
	public Variable variableGlobalName() {
		variableNsGlobal();
		Variable variable = new Variable();
		variable.setNamespace("global");
		variable.setName("name");
		variable.setValue("Example Corp");
		return variable;
	}

	@Bean
	public VariableNamespace variableNsGlobal() {
		VariableNamespace variableNamespace = new VariableNamespace();
		variableNamespace.setId("global");
		// The preferences path lies under de.obvara.prefs.common, the main name set in
		// preferences().
		variableNamespace.setPreferencesName("/de.obvara.prefs.common/variables/global");
		variableNamespace.setPreferencesScope("GLOBAL");
		return variableNamespace;
	}

	@Bean
	public VariableNamespace variableNsUser() {
		VariableNamespace variableNamespace = new VariableNamespace();
		variableNamespace.setId("user");
		variableNamespace.setPreferencesName("/de.obvara.prefs.common/variables/user");
		// USER is the scope name under which preferences() registers the file directory at
		// ${cloudsuite.data.dir}/preferences.
		variableNamespace.setPreferencesScope("USER");
		return variableNamespace;
	}

	@Bean
	public Variable variableUserGreeting() {
		// As with the global variables, the call only makes sure the user namespace bean is
		// created first.
		variableNsUser();
		Variable variable = new Variable();
		variable.setNamespace("user");
		variable.setName("greeting");
		variable.setValue("hello, ${variables.user.name}");
		return variable;
	}

	@Bean
	public Variable variableUserName() {
		variableNsUser();
		Variable variable = new Variable();
		variable.setNamespace("user");
		variable.setName("name");
		variable.setValue("[enter name]");
		return variable;
	}

	@Bean
	public IWebhookRegistry webhookRegistry() {
		return new StandardWebhookRegistry();
	}
}
