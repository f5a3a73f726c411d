/*
 * Starts and stops a ClaptzContainer as part of the Spring context lifecycle. On startup it resets
 * process-wide registries and registers the context's device providers again. It then gives the
 * container jar and XFS instrument providers and any comma-separated defines, and starts it.
 * Document types found in the DocumentOutlet after the start are registered as Spring beans, and
 * the container is stopped when the context is destroyed.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.claptz.container.InstrumentJarProvider;
import de.obvara.claptz.container.InstrumentXFSProvider;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDeviceProvider;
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

	private static final Logger Log = LoggerFactory.getLogger(
			ClaptzConfig.class);

	@Autowired(required = false)
	private List<LicenseLoader> licenseLoaders;

	@Autowired(required = false)
	private List<LicenseProduct> licenseProducts;

	@Autowired
	private ApplicationContext context;

	@Autowired
	private GenericApplicationContext applicationContext;

	/**
	 * Defaults to an empty string when the property is absent, and then no defines are passed to
	 * the container.
	 */
	@Value("${claptz.define:}")
	private String claptzDefine;

	/**
	 * Created and started in init and stopped in destroy; it stays null if init did not reach its
	 * assignment.
	 */
	private ClaptzContainer container;

	@PreDestroy
	public void destroy() {
		// The check lets destroy run even when init failed before it created the container.
		if (container != null) {
			container.stop();
		}
	}

	@PostConstruct
	public void init() {
		// These registries are process-wide, so they are emptied first. Entries from an earlier
		// start in the same JVM are then not seen again; the device providers of this context (beans
		// that may have registered before) register again, as in the gears core.
		DeviceProviderRegistry.get().clear();
		context.getBeansOfType(IDeviceProvider.class).values()
				.forEach(provider -> DeviceProviderRegistry.get().registerDeviceProvider(provider));
		Outlet.get().clear();
		// The outlet is emptied here, so the loop at the end of init sees only document types
		// added after this point.
		DocumentOutlet.get().clear();
		ServiceLocator.get().remove(IBeanContainer.class);
		ServiceLocator.get().remove(IPreferencesFactory.class);
		// The anonymous subclass only extends the pre-start hook. It calls the inherited hook
		// first, then logs at debug level each IBeanInstallationInstruction bean of the context,
		// such as the provider installers declared in GearsValidatorConfig.
		container = new ClaptzContainer() {
			@Override
			protected void hookStartBefore() throws Exception {
				super.hookStartBefore();
				Map<String, IBeanInstallationInstruction> instructions =
						context.getBeansOfType(
								IBeanInstallationInstruction.class);
				for (IBeanInstallationInstruction instruction : instructions
						.values()) {
					Log.debug("found installation instruction {}", instruction);
				}
			}
		};
		container.addInstrumentProvider(new InstrumentJarProvider());
		container.addInstrumentProvider(new InstrumentXFSProvider());
		if (!StringTools.isEmpty(claptzDefine)) {
			// Example: claptz.define=a,b calls ppDefine("a") and then ppDefine("b"). Tokens are
			// not trimmed, so "a, b" passes " b".
			Arrays.stream(claptzDefine.split(",")).forEach(container::ppDefine);
		}
		// Runs hookStartBefore above; the loop below reads the outlet only after start has
		// returned.
		container.start();

		// Spring creates a new bean of each type's runtime class and resolves a constructor that
		// accepts the given argument, a supplier that returns the outlet's instance.
		for (IDocumentType type : DocumentOutlet.get().getDocumentTypes()) {
			// the supplier is passed as a constructor argument
			applicationContext.registerBean(type.getClass(),
					new Object[] { (Supplier<IDocumentType>) () -> type });
		}
	}

}
