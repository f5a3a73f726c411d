package de.obvara.security.app.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationPolicy;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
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

/**
 * Common code for convenient writing of {@link ISecurityApplication} factories.
 * 
 */
public abstract class CommonSecurityApplicationFactory<D extends CommonDevice, T extends CommonSecurityApplication>
		implements IFactory<T> {
	private static final ILogger Log = PACKAGE.Log;

	private D device;

	private ILicenseAccount licenseAccount;

	private ISecurityApplicationDescriptor<T> descriptor;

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

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		T app = basicCreateApp(args);
		if (app != null) {
			app.setDescriptor(getDescriptor());
			app.initFromArgs(args);
			app.setLicenseAccount(createLicenseAccount(args));
			ISecurityApplicationPolicy policy = getDescriptor().getPolicy();
			if (policy != null) {
				IValidationResult result = policy.validate(app);
				for (INotice notice : result.getNotices()) {
					if ((notice.getSeverity() == 30)
							|| (notice.getSeverity() == 20)) {
						getDevice().sendNotification(notice);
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
