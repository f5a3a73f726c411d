package de.obvara.security.app.common;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationPolicy;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.function.Supplier;

/**
 * Common code for convenient writing of {@link ISecurityApplication} factories.
 * 
 */
public abstract class CommonSecurityApplicationFactory<D extends CommonDevice, T extends CommonSecurityApplication>
		implements IFactory<T>, IApplicationDescriptor {
	private static final ILogger Log = PACKAGE.Log;

	private D device;

	private ILicenseAccount licenseAccount;

	private ISecurityApplicationDescriptor<T> descriptor;

	private Supplier<ILicenseAccount> licenseAccountSupplier;

	protected CommonSecurityApplicationFactory() {
		super();
	}

	/**
	 * Do the factory works to create a new instance for the real application.
	 * 
	 * 
	 * @param args
	 *            The args for creation.
	 * @return The new application.
	 * @throws ObjectCreationException
	 */
	protected T basicCreateApp(IArgs args) throws ObjectCreationException {
		return null;
	}

	/**
	 * Initialize the new application from <code>args</code>; subclasses set their parts after
	 * super.
	 */
	protected void basicInitApp(T app, IArgs args) throws ObjectCreationException {
		app.initFromArgs(args);
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		T app = basicCreateApp(args);
		if (app != null) {
			app.setDescriptor(getDescriptor());
			basicInitApp(app, args);
			app.init();
			app.setLicenseAccount(createLicenseAccount(args));
			ISecurityApplicationPolicy policy = getDescriptor() == null ? null : getDescriptor().getPolicy();
			if (policy != null) {
				IValidationResult result = policy.validate(app);
				for (INotice notice : result.getNotices()) {
					if ((notice.getSeverity() == 30)
							|| (notice.getSeverity() == 20)) {
						app.basicGetDevice().sendNotification(notice);
					}
				}
				if (result.getNotices().size() > 0) {
					String message = ValidationTools.getSummary(result,
							20);
					if (result.hasError()) {
						Log.log(Level.SEVERE, message);
						app.dispose();
						throw new ObjectCreationException(message);
					} else if (result.hasWarning()) {
						Log.log(Level.WARN, message);
					}
				}
			}
		}
		return app;
	}

	/**
	 * Create the license account object for a new application. The object is
	 * added to the application and controls the application lifecycle (aka
	 * withdraw() operation).
	 * 
	 * @param args
	 *            The args to guide account creation.
	 * @return The new {@link ILicenseAccount}.
	 */
	protected ILicenseAccount createLicenseAccount(IArgs args) {
		if (getLicenseAccount() == null && licenseAccountSupplier != null) {
			return licenseAccountSupplier.get();
		}
		return getLicenseAccount();
	}

	protected String getArgNamePassword() {
		return null;
	}

	protected IX509PublicKeyCertificate getCertificate(IArgs args, String argName)
			throws ObjectCreationException {
		ICertificateProvider provider = getCertificateProvider(args);
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) CertificateProviderTools
				.getCertificate(args, argName, provider);
		return certificate;
	}

	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		ICertificateProvider provider = CertificateProviderTools
				.getCertificateProvider(args, "signerStore",
						IdCertificateProvider.get());
		return provider;
	}

	public ISecurityApplicationDescriptor<T> getDescriptor() {
		return descriptor;
	}

	public D getDevice() {
		return device;
	}

	/**
	 * The device named by the "device" arg of <code>args</code>, resolved through the described
	 * device provider (its first device when the arg is missing); without a provider the device
	 * set on this factory.
	 * 
	 * @throws IllegalArgumentException
	 *             if the arg names no device of the provider
	 */
	@SuppressWarnings("unchecked")
	public D getDevice(IArgs args) {
		IDeviceProvider<?> provider = getDeviceProvider();
		if (args == null || provider == null) {
			return getDevice();
		}
		try {
			return (D) DeviceTools.getDevice(args, DeviceTools.ARG_DEVICE, provider);
		} catch (ObjectCreationException e) {
			throw new IllegalArgumentException("no device for " + getId(), e);
		}
	}

	/**
	 * The provider offering the application (descriptor), null if none is set.
	 */
	public IDeviceProvider<?> getDeviceProvider() {
		return descriptor == null ? null : descriptor.getDeviceProvider();
	}

	/**
	 * The descriptor filled by the setters below, created on first use.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected CommonSecurityApplicationDescriptor getCommonDescriptor() {
		if (!(descriptor instanceof CommonSecurityApplicationDescriptor)) {
			CommonSecurityApplicationDescriptor common = new CommonSecurityApplicationDescriptor();
			if (descriptor != null) {
				common.setProvider(descriptor.getDeviceProvider());
				common.setPolicy(descriptor.getPolicy());
				common.setType(descriptor.getType());
			}
			descriptor = common;
		}
		return (CommonSecurityApplicationDescriptor) descriptor;
	}

	public void setDeviceProvider(IDeviceProvider<?> deviceProvider) {
		getCommonDescriptor().setProvider(deviceProvider);
	}

	/**
	 * The account for each new application is taken from <code>supplier</code> (when no fixed
	 * account is set).
	 */
	public void setLicenseAccountSupplier(Supplier<ILicenseAccount> supplier) {
		this.licenseAccountSupplier = supplier;
	}

	@SuppressWarnings("unchecked")
	public void setPolicy(ISecurityApplicationPolicy<?> policy) {
		getCommonDescriptor().setPolicy(policy);
	}

	/**
	 * The application type described (the interface callers ask the device for).
	 */
	@SuppressWarnings("unchecked")
	public void setType(Class<? extends ISecurityApplication> type) {
		getCommonDescriptor().setType(type);
	}

	@Override
	public String getId() {
		return getClass().getName();
	}

	public ILicenseAccount getLicenseAccount() {
		return licenseAccount;
	}

	public Class<T> getResultType() {
		return (Class<T>) LocalSecurityApplication.class;
	}

	/**
	 * Prepare the apps authentication parameters.
	 * 
	 * @param app
	 *            The new application.
	 * @param cert
	 *            The new applications certificate.
	 * @param args
	 *            The args to steer the preparation.
	 * @throws SecurityApplicationException
	 */
	protected void initAuthentication(ISecurityApplication app,
			IX509PublicKeyCertificate cert, IArgs args)
			throws SecurityApplicationException {
		if (getDescriptor().getPolicy() != null) {
			getDescriptor().getPolicy().initAuthentication(app, cert, args,
					getArgNamePassword());
		}
	}

	public void setDescriptor(ISecurityApplicationDescriptor<T> descriptor) {
		this.descriptor = descriptor;
	}

	public void setDevice(D device) {
		this.device = device;
	}

	public void setLicenseAccount(ILicenseAccount licenseAcount) {
		if (licenseAccount != null) {
			throw new LicenseException("license tampering");
		}
		this.licenseAccount = licenseAcount;
	}

}
