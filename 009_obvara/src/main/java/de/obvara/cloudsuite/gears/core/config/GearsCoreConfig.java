/*
 * Spring configuration that declares the core shared services of the application. These include
 * placeholder handling, correlation tracking, four named expression definitions, the license
 * product and a prototype Pdfium renderer. It also declares preferences built from mapped Spring
 * properties plus a directory under the data dir, two security provider installers, a composite
 * secret store, SSL, toolkit, trust and webhook services, and two variable namespaces with their
 * sample variables. Because this is a @Configuration class, when one @Bean method calls another
 * the call goes through Spring's proxy and returns the existing singleton. Expression definitions,
 * the secret store and the variables all depend on that.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.document.aspect.document.pdf.rendering.IRenderer;
import de.obvara.document.aspect.document.pdf.rendering.PdfiumPdfRenderer;
import de.obvara.document.aspect.type.rendering.RenderingParameters;
import de.obvara.document.type.pdf.PDFDocument;
import de.obvara.security.certificate.provider.ICertificateProviderRegistry;
import de.obvara.security.certificate.provider.SpringCertificateProviderRegistry;
import de.obvara.security.certificate.trustrepository.DefaultTrustRepository;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.provider.ObvaraProviderInstaller;
import de.obvara.spring.listener.EagerInitializerListener;
import de.obvara.spring.preferences.SpringMappedPreferences;
import de.obvara.spring.properties.PropertySourceSubsetResolver;
import de.obvara.spring.properties.SpringPropertiesElementConfigurationProvider;
import de.obvara.spring.secret.PropertiesSecretStore;
import de.obvara.spring.tools.RuntimePlaceholderConfigurer;
import de.obvara.tools.application.ApplicationComponent;
import de.obvara.tools.bean.IBeanInstallationInstruction;
import de.obvara.tools.correlation.ICorrelationProvider;
import de.obvara.tools.correlation.LogCorrrelationChangeListener;
import de.obvara.tools.correlation.ThreadLocalCorrelationProvider;
import de.obvara.tools.crypto.CompositeSecretStore;
import de.obvara.tools.crypto.ISecretStore;
import de.obvara.tools.crypto.PreferencesSecretStore;
import de.obvara.tools.expression.ExpressionDefinition;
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
import de.obvara.tools.ui.toolkit.WebToolkit;
import de.obvara.tools.variable.Variable;
import de.obvara.tools.variable.VariableNamespace;
import de.obvara.tools.webhook.api.IWebhookRegistry;
import de.obvara.tools.webhook.impl.StandardWebhookRegistry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.ConfigurableEnvironment;

@Configuration
@ComponentScan("de.obvara.component.spring")
public class GearsCoreConfig {
    /**
     * Declared static, so Spring can call it before this configuration instance exists and before
     * its fields are injected.
     */
    @Bean
    public static RuntimePlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
        return new RuntimePlaceholderConfigurer();
    }

    /**
     * Only read in preferences(), to resolve the data directory placeholder.
     */
    @Autowired
    private ConfigurableEnvironment env;

    @Bean
    public ICertificateProviderRegistry certificateProviderRegistry() {
        return new SpringCertificateProviderRegistry();
    }

    @Bean
    public ICorrelationProvider correlationProvider() {
        ThreadLocalCorrelationProvider correlationProvider = new ThreadLocalCorrelationProvider();
        // The listener is attached before the bean is published, so every correlation change after
        // creation reaches it.
        correlationProvider.addChangeListener(new LogCorrrelationChangeListener());
        return correlationProvider;
    }

    // EAGER INITIALIZE ALL BEANS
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
        // Calling expressionResolverConfig() here returns the singleton resolver bean through
        // Spring's proxy rather than a second instance.
        return new ExpressionDefinition("config", expressionResolverConfig());
    }

    @Bean
    public ExpressionDefinition expressionDefinitionPreferences() {
        return new ExpressionDefinition("preferences", new PreferencesResolver.PreferencesResolverMain());
    }

    @Bean
    public ExpressionDefinition expressionDefinitionPreferencesRoot() {
        return new ExpressionDefinition("preferencesRoot", new PreferencesResolver.PreferencesResolverRoot());
    }

    @Bean
    public ExpressionDefinition expressionDefinitionVariables() {
        return new ExpressionDefinition("variables", new VariableNamespacesResolver());
    }

    @Bean
    public PropertySourceSubsetResolver expressionResolverConfig() {
        return new PropertySourceSubsetResolver("config");
    }

    @Bean
    public LicenseProduct licenseProduct() {
        LicenseProduct product = new LicenseProduct();
        product.setId("de.obvara.cloudsuite.product.gears");
        // The version is read from ApplicationComponent once, when this bean is created.
        product.setVersion(ApplicationComponent.get().getVersion());
        product.setMain(true);
        product.setContext(this);
        return product;
    }

    /**
     * Prototype scope with arguments: every lookup that passes a document, page index and
     * rendering parameters gets a new renderer. The caller must supply these arguments because
     * Spring has no beans for them.
     */
    @Bean
    @Scope(ConfigurableListableBeanFactory.SCOPE_PROTOTYPE)
    public IRenderer pdfRendererPdfium(PDFDocument document, int pageIndex, RenderingParameters renderParams) {
        return new PdfiumPdfRenderer(document, pageIndex, renderParams);
    }

    @Bean
    public IPreferencesFactory preferences() {
        // Preferences named "de.obvara.prefs.common" are the main node. The SPRING scope is
        // backed by the mapped Spring properties below.
        ScopedPreferencesFactory preferences = new ScopedPreferencesFactory();
        preferences.setMainName("de.obvara.prefs.common");
        preferences.registerPreferences("SPRING", preferencesSpring(), false);

        // resolveRequiredPlaceholders throws if cloudsuite.data.dir is not set, which stops
        // startup; with the value /srv/data the directory becomes /srv/data/preferences.
        String resolved = env.resolveRequiredPlaceholders("${cloudsuite.data.dir}/preferences");
        ILocator scopeLocator = new FileLocator(resolved);
        preferences.registerPreferenceDirectory("USER", scopeLocator, true);
        return preferences;
    }

    @Bean
    public SpringMappedPreferences preferencesSpring() {
        // Each entry maps a preferences node name on the left to a shorter name on the right, for
        // the three security nodes listed.
        SpringMappedPreferences preferences = new SpringMappedPreferences();
        // installed provider (smartcards, pkcs#11 devices and so on)
        preferences.getNameMapping().put("de.obvara.prefs.security.deviceProviders", "deviceProviders");
        // smartcard configuration
        preferences.getNameMapping().put("de.obvara.prefs.security.smartcard", "smartcard");
        preferences.getNameMapping().put("de.obvara.prefs.security.digsig", "digsig");
        return preferences;
    }

    /**
     * Declared as IBeanInstallationInstruction, so ClaptzConfig's start hook finds it through
     * getBeansOfType along with the Obvara installer below.
     */
    @Bean
    public IBeanInstallationInstruction providerInstallerBouncyCastle() {
        return new BouncyCastleProviderInstaller();
    }

    @Bean
    public IBeanInstallationInstruction providerInstallerObvara() {
        return new ObvaraProviderInstaller();
    }

    @Bean
    public ApplicationRunner runnerPublish() {
        return new PublishApplicationStart();
    }

    @Bean
    @Primary
    public ISecretStore secretStoreMain() {
        CompositeSecretStore secretStore = new CompositeSecretStore();
        // Both calls return the singleton beans declared below, not fresh stores.
        secretStore.addSecretStore(secretStorePreferences());
        secretStore.addSecretStore(secretStoreProperties());
        return secretStore;
    }

    @Bean
    public ISecretStore secretStorePreferences() {
        return new PreferencesSecretStore();
    }

    @Bean
    public ISecretStore secretStoreProperties() {
        return new PropertiesSecretStore();
    }

    @Bean
    @Primary
    public ISslContextProvider sslContextProvider() {
        ConfigurableSslContextProvider sslContextProvider = new ConfigurableSslContextProvider();
        return sslContextProvider;
    }

    @Bean
    public IToolkit toolkit() {
        return new WebToolkit();
    }

    @Bean
    public DefaultTrustRepository trustRepository() {
        return new DefaultTrustRepository();
    }

    @Bean
    public Variable variableGlobalGreeting() {
        // needed to satisfy dependencies (this will be resolved by spring...)
        variableNsGlobal();

        Variable var = new Variable();
        var.setNamespace("global");
        var.setName("greeting");
        // The placeholder names the variables expression, the global namespace and the name
        // variable, which refers to variableGlobalName below.
        var.setValue("hello, ${variables.global.name}");
        return var;
    }

    @Bean
    public Variable variableGlobalName() {
        // needed to satisfy dependencies (this will be resolved by spring...)
        variableNsGlobal();

        Variable var = new Variable();
        var.setNamespace("global");
        var.setName("name");
        var.setValue("Example Corp");
        return var;
    }

    @Bean
    public VariableNamespace variableNsGlobal() {
        VariableNamespace var = new VariableNamespace();
        var.setId("global");
        // The global namespace is tied to the GLOBAL preferences scope under the common main node;
        // the user namespace below uses USER instead.
        var.setPreferencesName("/de.obvara.prefs.common/variables/global");
        var.setPreferencesScope("GLOBAL");
        return var;
    }

    @Bean
    public VariableNamespace variableNsUser() {
        VariableNamespace var = new VariableNamespace();
        var.setId("user");
        // USER matches the scope that preferences() registers as a directory under the data dir.
        var.setPreferencesName("/de.obvara.prefs.common/variables/user");
        var.setPreferencesScope("USER");
        return var;
    }

    @Bean
    public Variable variableUserGreeting() {
        // needed to satisfy dependencies (this will be resolved by spring...)
        variableNsUser();

        Variable var = new Variable();
        var.setNamespace("user");
        var.setName("greeting");
        // Points at the user namespace's name variable, whose default value is a placeholder text
        // meant to be replaced by the user.
        var.setValue("hello, ${variables.user.name}");
        return var;
    }

    @Bean
    public Variable variableUserName() {
        // needed to satisfy dependencies (this will be resolved by spring...)
        variableNsUser();

        Variable var = new Variable();
        var.setNamespace("user");
        var.setName("name");
        var.setValue("[enter name]");
        return var;
    }

    @Bean
    public IWebhookRegistry webhookRegistry() {
        return new StandardWebhookRegistry();
    }
}
