/*
 * Creates demo devices through an initialised DemoDeviceProvider. The first test checks that a
 * signer made by the device signs a SHA-256 digest whose signature verifies with SHA256withRSA
 * over the original content using the signer's first certificate, then signs again until the
 * licence refuses and looks for a LicenseException in the cause chain. The second test checks that
 * the device creates an authenticator but gives null for a timestamp creator.
 */
package de.obvara.security.device.demo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoDeviceProvider;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

/**
 * The demo device signs a digest through its provider the way a caller does: the provider creates
 * the device, the device creates the signer from the factory the provider declares.
 */
class DemoDeviceSignTest {

	@Test
	void signsDigestVerifiableWithItsCertificate() throws Exception {
		// The BC provider is added only when missing, so several tests in one JVM register it
		// once.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		DemoDeviceProvider provider = new DemoDeviceProvider();
		provider.init();
		IArgs deviceArgs = Args.create();
		deviceArgs.put("id", "m2test");
		DemoDevice device = provider.createInstance(deviceArgs);
		// The state reason is the assertion message, so a failed setup shows why the device is
		// unavailable.
		assertFalse(device.getState().isUnavailable(), String.valueOf(device.getStateReason()));

		ISigner signer = device.createApplication(ISigner.class.getName(), Args.create());
		assertNotNull(signer);

		byte[] content = "demo content".getBytes(StandardCharsets.UTF_8);
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
		ISignatureData signature = signer
				.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
				.get(30, TimeUnit.SECONDS);

		Signature verifier = Signature.getInstance("SHA256withRSA");
		// The signature is a raw SHA256withRSA value, not CMS, so the first certificate's public
		// key verifies it directly.
		verifier.initVerify(signer.getCertificatePath()[0].getPublicKey());
		verifier.update(content);
		assertTrue(verifier.verify(signature.getEncodedSignature()));

		// the licence account of the demo product allows 10 signatures a minute: the signer
		// keeps signing until the account refuses
		ExecutionException refused = null;
		// Counting the first signature, the eleventh within the minute exceeds ten, so up to
		// eleven more tries are enough; the loop stops at the first refusal.
		for (int i = 0; i < 11 && refused == null; i++) {
			try {
				signer.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
						.get(30, TimeUnit.SECONDS);
			} catch (ExecutionException e) {
				refused = e;
			}
		}
		assertNotNull(refused, "licence account never exhausted");
		Throwable cause = refused;
		// The LicenseException may be wrapped at any depth, so the cause chain is walked until it
		// is found or ends in null.
		while (cause != null && !(cause instanceof LicenseException)) {
			cause = cause.getCause();
		}
		assertNotNull(cause, "refused for another reason: " + refused);
	}

	@Test
	void createsNoApplicationTheProviderDoesNotDeclare() throws Exception {
		DemoDeviceProvider provider = new DemoDeviceProvider();
		provider.init();
		IArgs deviceArgs = Args.create();
		deviceArgs.put("id", "m2none");
		DemoDevice device = provider.createInstance(deviceArgs);
		// The timestamp creator gets null, not an exception, while the authenticator is created.
		assertNull(device.createApplication(ITimestampCreator.class.getName(), Args.create()));
		assertNotNull(device.createApplication(IAuthenticator.class.getName(), Args.create()));
	}
}
