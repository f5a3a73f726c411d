/*
 * Creates and registers AIS devices and interprets their "service" argument. That argument may be
 * absent, a ready service object, or nested args from which a client is built from an address and
 * an SSL context; the context is taken from the args or built from a client certificate store. The
 * provider also declares two applications for its devices: a signer bound to a license account and
 * a signer policy, and a timestamp creator with no policy. init registers the provider in the
 * global registry.
 */
package de.obvara.security.device.ais.device;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.AisClient;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.certificate.provider.standard.PreselectCertificateProvider;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.ais.app.signature.AisSignerFactory;
import de.obvara.security.device.ais.app.timestamp.AisTimestampCreatorFactory;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.ssl.CertificateBasedKeyManagerProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ssl.IConfigurableSslContextProvider;
import de.obvara.tools.ssl.SslContextProvider;
import de.obvara.tools.ssl.SslTools;

import jakarta.annotation.PostConstruct;

import java.net.MalformedURLException;
import java.util.List;

import javax.net.ssl.SSLContext;

public class AisDeviceProvider extends CommonDeviceProvider<AisDevice> {

	/**
	 * Without "serviceAddress" a built-in endpoint is used; a context under "sslContext" wins over
	 * one built from client certificate settings, and if neither yields one the "sslContext"
	 * argument is reported as required.
	 */
	protected static IDigitalSignatureService createService(IArgs args) throws MalformedURLException {
		String address = ArgTools.getString(args, ARG_SERVICE_ADDRESS, "https://ais.dorvovex.com/AIS-Server/ws");
		SSLContext sslContext = SslTools.getSslContext(args, ARG_SSL_CONTEXT);
		if (sslContext == null) {
			sslContext = createSslContext(args);
		}
		if (sslContext == null) {
			throw ExceptionTools.argumentRequired(ARG_SSL_CONTEXT);
		}
		return AisClient.create(address, sslContext);
	}

	/**
	 * Builds a client-authenticating context. The certificate store comes from
	 * "sslClientCertStore", with IdCertificateProvider as the default. The password is optional,
	 * and the "sslClientCert" value is passed to the key manager unchanged as its selector.
	 */
	protected static SSLContext createSslContext(IArgs args) {
		ICertificateProvider certificateProvider;
		try {
			certificateProvider = CertificateProviderTools.getCertificateProvider(args, ARG_SSL_CLIENT_CERT_STORE,
					IdCertificateProvider.get());
		} catch (Exception e) {
			// Any failure resolving the store is reported as an invalid store argument, keeping
			// the cause.
			throw ExceptionTools.argumentInvalid(ARG_SSL_CLIENT_CERT_STORE, null, e);
		}
		X509CertificateSelector certificateSelector = new X509CertificateSelector();
		// Only certificates that have a private key can serve as client certificates, so the rest
		// are filtered out before selection.
		certificateSelector.setHasPrivateKey(true);
		certificateProvider = new PreselectCertificateProvider(certificateSelector, certificateProvider);
		Secret password = ArgTools.getSecretHide(args, ARG_SSL_CLIENT_CERT_PASSWORD, null);
		Object selector = args.get(ARG_SSL_CLIENT_CERT);
		IConfigurableSslContextProvider sslContextProvider = SslContextProvider.get().createProvider();
		CertificateBasedKeyManagerProvider keyManagerProvider = new CertificateBasedKeyManagerProvider();
		keyManagerProvider.setCertificateProvider(certificateProvider);
		keyManagerProvider.setKeyPassword(password);
		keyManagerProvider.setSelector(selector);
		sslContextProvider.setKeyManagerProvider(keyManagerProvider);
		try {
			return sslContextProvider.createSslContext();
		} catch (Exception e) {
			// A selector that matches no usable certificate shows up here as an invalid
			// "sslClientCert".
			throw ExceptionTools.argumentInvalid(ARG_SSL_CLIENT_CERT, "certificate not found or invalid", e);
		}
	}

	/**
	 * Holds either a service instance or nested args describing how to build one.
	 */
	public static final String ARG_SERVICE = "service";

	public static final String ARG_SERVICE_ADDRESS = "serviceAddress";

	public static final String ARG_SSL_CLIENT_CERT = "sslClientCert";

	public static final String ARG_SSL_CLIENT_CERT_STORE = "sslClientCertStore";

	public static final String ARG_SSL_CLIENT_CERT_PASSWORD = "sslClientCertPassword";

	public static final String ARG_CUSTOMER_NAME = "customerName";

	public static final String ARG_SSL_CONTEXT = "sslContext";

	public static String getCustomerName(IArgs args) {
		return ArgTools.getString(args, ARG_CUSTOMER_NAME, null);
	}

	/**
	 * Example: {service: {serviceAddress: "…"}} builds a new client on every call, while a String
	 * value under "service" is rejected as invalid with no cause.
	 */
	public static IDigitalSignatureService getService(IArgs args) {
		Object service = args.get(ARG_SERVICE);
		if (service == null) {
			return null;
		}
		if (service instanceof IDigitalSignatureService) {
			return (IDigitalSignatureService) service;
		}
		if (service instanceof IArgs) {
			try {
				return createService((IArgs) service);
			} catch (MalformedURLException e) {
				// The malformed address lives in the nested args but is reported against
				// "service".
				throw ExceptionTools.argumentInvalid(ARG_SERVICE, null, e);
			}
		}
		throw ExceptionTools.argumentInvalid(ARG_SERVICE, null, null);
	}

	/**
	 * The address is only read from nested args. An absent service or a ready service object gives
	 * null. Any other value is rejected.
	 */
	public static String getServiceAddress(IArgs args) {
		Object serviceObj = args.get(ARG_SERVICE);
		if (serviceObj == null || serviceObj instanceof IDigitalSignatureService) {
			return null;
		}
		if (serviceObj instanceof IArgs) {
			IArgs serviceArgs = (IArgs) serviceObj;
			return ArgTools.getString(serviceArgs, ARG_SERVICE_ADDRESS, null);
		}
		throw ExceptionTools.argumentInvalid(ARG_SERVICE_ADDRESS, null, null);
	}

	@Override
	protected AisDevice basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new AisDevice(this, getId(args));
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		{
			// The license account supplier is a lambda, so the account is only declared when the
			// factory asks for it.
			CommonSecurityApplicationFactory app = new AisSignerFactory();
			app.setDeviceProvider(this);
			app.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
			app.setPolicy(new CommonSignerPolicy(this));
			app.setType(ISigner.class);
			apps.add(app);
		}
		{
			// Unlike the signer, the timestamp creator gets no license account supplier and runs
			// under NoPolicy.
			CommonSecurityApplicationFactory app = new AisTimestampCreatorFactory();
			app.setDeviceProvider(this);
			app.setPolicy(new NoPolicy(this));
			app.setType(ITimestampCreator.class);
			apps.add(app);
		}
	}

	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount account = getLicenseProduct().getAccount("de.obvara.security.app.sign.account");
		// The sign account defaults to 10 operations per minute.
		account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return account;
	}

	/**
	 * Declare the license product for this provider.
	 * 
	 * @return The license product for this provider.
	 */
	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this, AisDevice.LIC_PRODUCT);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// Registration happens only after the parent's initialization has completed.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}
}
