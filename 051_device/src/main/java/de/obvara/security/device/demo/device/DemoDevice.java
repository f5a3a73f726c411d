/*
 * A demo security device whose principals are backed by Identity objects stored under a per-device
 * data directory. The provider creates the device and passes it args through setArgs, which also
 * picks the identity name. initBasic then installs the locator factory and creates the main
 * principal. getPrincipal finds or lazily creates a principal for each identifier, building the
 * identity from the device args and caching the principal on that identity's certificate. Each
 * security application the device creates is announced with a CreatedEvent.
 */
package de.obvara.security.device.demo.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.identity.Identity;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocatorFactory;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.valueholder.ValueHolderAdapter;

import java.io.File;

@FactoredBy(factory = DemoDeviceProvider.class)
public class DemoDevice extends CommonDevice<DemoDeviceProvider> {

	/**
	 * Key under which a DemoPrincipal is cached on an identity certificate, so repeated
	 * createPrincipal calls for the same identity return one object.
	 */
	private static final Attribute ATTR_PRINCIPAL = new Attribute(
			"principal");

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String LIC_PRODUCT = "de.obvara.security.device.demo";

	private DemoPrincipal mainPrincipal;

	private String identityName;

	private IArgs args;

	/**
	 * Default only until initBasic replaces it with a factory rooted at this device's identities
	 * directory.
	 */
	private ILocatorFactory locatorFactory = FileLocatorFactory.DATADIR;

	protected DemoDevice(final DemoDeviceProvider deviceProvider, final String name) {
		super(deviceProvider, name);
	}

	@Override
	protected ISecurityApplication basicCreateApplication(final Class<ISecurityApplication> clazz,
			final IArgs args) throws ObjectCreationException {
		ISecurityApplication app = super.basicCreateApplication(clazz, args);
		triggerEvent(new CreatedEvent(this, app));
		return app;
	}

	public DemoCredential createCredential() {
		return new DemoCredential(this);
	}

	/**
	 * Builds fresh args rather than reusing the device args. The persistent flag defaults to
	 * false, and the key and certificate sub-args are copied so the defaults and template
	 * expansion below leave the device's own args unchanged. The identifier becomes the
	 * certificate common name, and the country defaults to DE, unless the config already sets
	 * them.
	 */
	protected Identity createIdentity(final String identifier) throws ObjectCreationException {
		IArgs resolvedArgs = Args.create();
		resolvedArgs.put("locatorFactory", getLocatorFactory());
		resolvedArgs.put("persistent",
				ArgTools.getBoolStrict(getArgs(), "persistent", false));
		resolvedArgs.put("key", ArgTools.getArgs(getArgs(), "key", Args.create())
				.copy());
		resolvedArgs.put("certificate", ArgTools.getArgs(getArgs(), "certificate",
				Args.create()).copy());
		ArgTools.putPathIfAbsent(resolvedArgs, "certificate.commonName", identifier);
		ArgTools.putPathIfAbsent(resolvedArgs, "certificate.country", "DE");
		// Resolves template expressions in every nested value before the identity is created.
		ArgTools.expandDeep(resolvedArgs, TemplateEvaluator.get(Mode.TRUSTED));
		return Identity.create(identifier, resolvedArgs);
	}

	@Override
	protected String createLabel() {
		return Msg.getString("DemoDevice.label");
	}

	protected DemoPrincipal createPrincipal(final Identity identity) {
		DemoPrincipal principal = (DemoPrincipal) identity.getEntity()
				.getCertificate().getAttribute(ATTR_PRINCIPAL);
		if (principal == null) {
			principal = new DemoPrincipal(this, identity);
			identity.getEntity().getCertificate()
					.setAttribute(ATTR_PRINCIPAL, principal);
		}
		return principal;
	}

	public IArgs getArgs() {
		return args;
	}

	public String getIdentityName() {
		return identityName;
	}

	public ILocatorFactory getLocatorFactory() {
		return locatorFactory;
	}

	public DemoPrincipal getMainPrincipal() {
		return mainPrincipal;
	}

	public DemoPrincipal getPrincipal(final String identifier) throws ObjectCreationException {
		// A null or empty identifier means the main principal, which stays null until initBasic
		// has run.
		if (StringTools.isEmpty(identifier)) {
			return getMainPrincipal();
		} else {
			// Locking the device makes lookup, creation and registration one step, so two callers
			// asking for the same new identifier get a single principal.
			synchronized (this) {
				DemoPrincipal p = (DemoPrincipal) getPrincipals()
						.stream()
						.filter(pp -> pp.getId().equals(identifier))
						.findFirst()
						.orElse(null);
				if (p == null) {
					p = createPrincipal(createIdentity(identifier));
					registerPrincipal(p);
				}
				return p;
			}
		}
	}

	@Override
	protected void initBasic() throws Exception {
		super.initBasic();
		// The directory is computed each time it is read. For example, with provider id demo and
		// device id d1 it is <data dir>/identities/demo/d1.
		setLocatorFactory(new FileLocatorFactory(new ValueHolderAdapter<File>() {
			@Override
			public File get() {
				return new File(FileEnvironment.get().getDataDir(),
						"identities/" + getDeviceProvider().getId() + "/"
								+ DemoDevice.this.getId());
			}
		}));

		// The main principal uses the configured identityName and falls back to the device id when
		// that is empty.
		String name = StringTools.isEmpty(getIdentityName()) ? getId()
				: getIdentityName();
		mainPrincipal = getPrincipal(name);
	}

	/**
	 * Initialize a device by args.
	 * 
	 */
	public void setArgs(final IArgs args) {
		this.args = args;
		setIdentityName(ArgTools.getString(args, "identityName", null));
	}

	public void setIdentityName(final String identityName) {
		this.identityName = identityName;
	}

	public void setLocatorFactory(final ILocatorFactory locatorFactory) {
		this.locatorFactory = locatorFactory;
	}

	public void setMainPrincipal(final DemoPrincipal mainPrincipal) {
		this.mainPrincipal = mainPrincipal;
	}
}
