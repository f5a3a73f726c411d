/*
 * Tests a KeystoreDevice over a PKCS#12 file that the test writes itself. It creates a key pair
 * and certificate through the certificate creator factory and stores them under alias me with
 * password secret in a temporary directory. It checks that the provider behind the detected
 * default device is the very instance lookupDeviceProvider returns. It then builds a key store
 * certificate provider over the file and has that provider create the device. The device must list
 * exactly one key-owning principal, whose signer produces a SHA256withRSA signature that verifies
 * against the listed certificate.
 */
package de.obvara.security.device.software;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreatorFactory;
import de.obvara.security.certificate.provider.keystore.KeyStoreCertificateProviderFactoryBean;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The software device over a key store file, as the program makes it: the key store device
 * provider, resolved by its class name, registers itself, so a lookup of the provider finds it
 * (the gears certificate configuration's path); the device over the PKCS#12 file lists its
 * certificate, signs the SHA-256 hash of test data, the signature verifies with the listed
 * certificate.
 */
class SoftwareDeviceTest {

	@Test
	void keyStoreFileDeviceListsItsCertificateAndSignsAHash(@TempDir Path dir) throws Exception {
		// Installed before any key or certificate is created.
		new BouncyCastleProviderInstaller().install();
		X509PublicKeyCertificateCreator creator = FactoryTools.createInstance(
				X509PublicKeyCertificateCreatorFactory.class, Args.createNamed("commonName", "Software Device Test"));
		KeyCertificatePair pair = creator.createEntity();
		// load(null, null) initialises an empty key store; without it, setKeyEntry would throw
		// KeyStoreException.
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		// The entry password secret is the one passed later as signerPassword. The file is stored
		// with the same password that the factory bean is given.
		p12.setKeyEntry("me", pair.getPrivateKey(), "secret".toCharArray(),
				new Certificate[] { pair.getCertificate().toJavaCertificate() });
		File file = dir.resolve("me.p12").toFile();
		try (OutputStream os = new FileOutputStream(file)) {
			p12.store(os, "secret".toCharArray());
		}

		// resolved by class name the way DeviceTools.detectDevice does it, then looked up
		KeystoreDevice defaultDevice = (KeystoreDevice) DeviceTools.detectDevice(null);
		KeystoreDeviceProvider provider = DeviceTools.lookupDeviceProvider(KeystoreDeviceProvider.class);
		// assertSame, not equals: the lookup must return the very provider instance that produced
		// the default device.
		assertSame(defaultDevice.getDeviceProvider(), provider);

		KeyStoreCertificateProviderFactoryBean store = new KeyStoreCertificateProviderFactoryBean();
		store.setKeyStoreLocator(new FileLocator(file));
		store.setKeyStorePassword(new Secret("secret".toCharArray()));
		// Called once both setters have run. getObject below supplies the certificate provider
		// handed to the device.
		store.afterPropertiesSet();
		// The device is created with id software and takes its certificates from the key store
		// provider.
		KeystoreDevice device = provider.createInstance(
				Args.createNamed("id", "software", "certificateProvider", store.getObject()));
		Iterator<?> principals = device.listPrincipals(null);
		// The first principal is taken, and the store must yield no second one.
		IX509Principal principal = (IX509Principal) principals.next();
		assertFalse(principals.hasNext());
		// The key store entry holds the private key, so the principal must report that it owns a
		// key.
		assertTrue(principal.isKeyOwner());
		X509Certificate listed = principal.getX509PublicKeyCertificate().toJavaCertificate();

		ISigner signer = device.createApplication(ISigner.class.getName(),
				Args.createNamed("signerPrincipal", principal, "signerPassword", "secret".toCharArray()));
		assertNotNull(signer);
		byte[] content = "software device content".getBytes(StandardCharsets.UTF_8);
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
		// The hash is handed over as a SHA-256 digest. The verification over content below passes
		// only if the signer did not hash it again.
		ISignatureData signature = signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
				.get(30, TimeUnit.SECONDS);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(listed);
		verifier.update(content);
		assertTrue(verifier.verify(signature.getEncodedSignature()));
	}
}
