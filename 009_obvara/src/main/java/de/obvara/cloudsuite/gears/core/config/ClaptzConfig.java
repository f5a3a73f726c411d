/*
 * Sets up the Claptz container for this Spring context and ties its global registries to the
 * context's beans. On start it empties the process-wide device provider registry, both outlets and
 * three service-locator entries, then registers this context's device providers again. Next it
 * builds a container with jar and XFS instrument providers, applies comma-separated defines from
 * the claptz.define property and starts it. Only after start() does it read the document types
 * from DocumentOutlet and register each as a Spring bean. On shutdown it stops the container if
 * one was created.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.claptz.container.InstrumentJarProvider;
import de.obvara.claptz.container.InstrumentXFSProvider;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.bean.IBeanContainer;
import de.obvara.tools.bean.IBeanInstallationInstruction;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.license.LicenseLoader;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.preferences.IPreferencesFactory;
import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class ClaptzConfig {

    private static final Logger Log = LoggerFactory.getLogger(ClaptzConfig.class);

    @Autowired(required = false)
    private List<LicenseLoader> licenseLoaders;

    @Autowired(required = false)
    private List<LicenseProduct> licenseProducts;

    /**
     * Used for bean lookups by type, both in init() and in the container's start hook.
     */
    @Autowired
    private ApplicationContext context;

    /**
     * Needed in addition to the plain context because only GenericApplicationContext offers
     * registerBean for adding beans at runtime.
     */
    @Autowired
    private GenericApplicationContext applicationContext;

    /**
     * Defaults to empty when the property is missing, in which case no defines are applied.
     */
    @Value("${claptz.define:}")
    private String claptzDefine;

    /**
     * Stays null until init() assigns it; destroy() checks for that case.
     */
    private ClaptzContainer container;

    @PreDestroy
    public void destroy() {
        // Guards against a shutdown where init() never ran or failed before the container was
        // assigned.
        if (container != null) {
            container.stop();
        }
    }

    @PostConstruct
    public void init() {
        // clear global Singletons
        DeviceProviderRegistry.get().clear();
        // the device providers of this context (beans that may have registered before) register again
        context.getBeansOfType(IDeviceProvider.class).values()
                .forEach(provider -> DeviceProviderRegistry.get().registerDeviceProvider(provider));
        // The other global holders are emptied the same way, so values left by an earlier context
        // in the same JVM do not leak into this start.
        Outlet.get().clear();
        DocumentOutlet.get().clear();
        ServiceLocator.get().remove(IBeanContainer.class);
        ServiceLocator.get().remove(IPreferencesFactory.class);
        ServiceLocator.get().remove(ValidationEnvironment.class);

        // create claptz container
        container = new ClaptzContainer() {

            // Runs as part of the container's start; super is called first to keep the base
            // behaviour, then the installation instruction beans are only logged.
            @Override
            protected void hookStartBefore() throws Exception {
                super.hookStartBefore();
                Map<String, IBeanInstallationInstruction> installationInstructions = context
                        .getBeansOfType(IBeanInstallationInstruction.class);
                for (IBeanInstallationInstruction instance : installationInstructions.values()) {
                    Log.debug("found installation instruction {}", instance);
                }
            }
        };
        // Both providers must be added before start() so the container can use them while
        // starting.
        container.addInstrumentProvider(new InstrumentJarProvider());
        container.addInstrumentProvider(new InstrumentXFSProvider());

        if (!StringTools.isEmpty(claptzDefine)) {
            // The value is split on commas without trimming, so "a,b" gives ppDefine("a") and
            // ppDefine("b"), while "a, b" passes " b" with its leading space.
            Arrays.stream(claptzDefine.split(",")).forEach(def -> {
                container.ppDefine(def);
            });
        }
        container.start();

        // spring beans derived from clapz registered beans (Outlet objects)
        for (IDocumentType documentType : DocumentOutlet.get().getDocumentTypes()) {
            // Each type is registered under its runtime class, and the supplier returns the
            // existing instance instead of letting Spring build a new one.
            applicationContext.registerBean(documentType.getClass(), (Supplier<IDocumentType>) () -> documentType);
        }
    }
}
