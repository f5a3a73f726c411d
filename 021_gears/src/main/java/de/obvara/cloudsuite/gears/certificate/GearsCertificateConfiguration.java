package de.obvara.cloudsuite.gears.certificate;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.KeyStoreCertificateProvider;
import de.obvara.security.certificate.provider.keystore.KeyStoreCertificateProviderFactoryBean;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.crypto.SecretStore;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ClassResourceLocator;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * Configuration to be used if a credential must reside within the application.
 * <p>
 * In this setup, all private keys are stored within a Java keystore bundled
 * with the application resources.
 * <p>
 * WARNING: the secret for the keystore and relevant keys is kept within the
 * application in open format. DO NOT USE THIS IN A PRODUCTION ENVIRONMENT.
 */
@Configuration
@Profile("builtinkeystore")
public class GearsCertificateConfiguration {

	private static final Logger Log = LoggerFactory
			.getLogger(GearsCertificateConfiguration.class);

	/**
	 * Defines the device only under the "builtinkeystore" profile. The keystore is read from the
	 * classpath, and one secret unlocks both the store and every private key in it.
	 */
	@Bean
	public IDevice builtInDevice() throws Exception {

		// WARNING: in your very own application the keystore password and
		// protection have to be kept secret. storing the secret in open
		// text within the source is very insecure..
		String id = "builtin";

		// This one secret serves as the keystore password and is later registered for every
		// key-owning principal, so store and keys must share it.
		Secret secret = Secret.parse("plain#WTB1TExOM3YzcktuMHc=");

		// The lookup can return null when no keystore device provider is registered, which the
		// next check turns into a creation error.
		CommonDeviceProvider deviceProvider = (CommonDeviceProvider) DeviceTools
				.lookupDeviceProvider(KeystoreDeviceProvider.class);

		if (deviceProvider == null) {
			throw new ObjectCreationException("cannot create device '" + id
					+ "', device provider missing");
		}

		// create a certificate provider for the keystore
		KeyStoreCertificateProviderFactoryBean factory = new KeyStoreCertificateProviderFactoryBean();
		factory.setKeyStoreLocator(new ClassResourceLocator(
				GearsCertificateConfiguration.class, "builtin.keystore"));
		factory.setKeyStorePassword(secret);
		// The factory bean is built by hand here, not by the container, so this call must come
		// before getObject().
		factory.afterPropertiesSet();
		KeyStoreCertificateProvider certificateProvider = (KeyStoreCertificateProvider) factory
				.getObject();

		IArgs args = Args.create();
		args.put("id", id);
		args.put("certificateProvider", certificateProvider);
		Log.info("{}, create instance", id);
		KeystoreDevice device = (KeystoreDevice) deviceProvider
				.createInstance(args);

		// register the secret for all private keys in the SecretStore
		Iterator<IPrincipal> i = device.listPrincipals(null);
		while (i.hasNext()) {
			IPrincipal principal = i.next();
			// Only principals that own a private key get the secret. Principals with a certificate
			// only are skipped.
			if ((principal instanceof IX509Principal)
					&& ((IX509Principal) principal).isKeyOwner()) {
				IX509PublicKeyCertificate cert = ((IX509Principal) principal)
						.getX509PublicKeyCertificate();
				String certId = CertificateTools.getUniqueIdentifier(cert);
				// The secret is stored under the certificate's unique identifier, so later key
				// access must look it up by that same identifier.
				SecretStore.get().setSecret(certId, secret, false);
			}
		}
		return device;
	}

	@PostConstruct
	public void init() {

	}

}
