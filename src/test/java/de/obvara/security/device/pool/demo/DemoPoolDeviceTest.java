package de.obvara.security.device.pool.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoDeviceProvider;
import de.obvara.security.device.pool.app.PoolSigner;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.device.PoolPrincipal;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.security.manage.device.DeviceHealthContributor;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The demo pool as a bean file declares it (DemoPoolDeviceFactoryBean): the context's start
 * starts the pool, whose listener opens a signer of the demo device; the pool provider is
 * registered and device health lists the pool; a second demo device's signer
 * is taken into the pool through the pool's intake (the one the listener uses), and the pool
 * device lists both certificates. Handing out a pooled signer is licensed (active entries of
 * product "pool"), so without a licence the pool refuses; behind that check each entry's pool
 * signer signs a SHA-256 hash that verifies with the listed certificate.
 */
class DemoPoolDeviceTest {

	private static DemoDevice createDevice(DemoDeviceProvider provider, String id) throws Exception {
		IArgs deviceArgs = Args.create();
		deviceArgs.put("id", id);
		return provider.createInstance(deviceArgs);
	}

	@Test
	void poolOverTwoDevicesListsBothAndSignsBehindTheLicenceCheck() throws Exception {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		DeviceProviderRegistry.get().clear();
		DemoDeviceProvider demo = new DemoDeviceProvider();
		demo.init();
		DemoDevice first = createDevice(demo, "pooled");

		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			context.registerBean("pool", DemoPoolDeviceFactoryBean.class, bean -> bean.getPropertyValues().add("id", "pool"));
			context.refresh();
			PoolDevice pool = context.getBean(PoolDevice.class);
			assertEquals(1, pool.getPool().getEntryCount());
			// registered as every provider is, so device health reports the pool
			assertSame(pool, DeviceTools.lookupDevice(DeviceProviderRegistry.get().lookupDeviceProvider("pool"), "pool"));
			HealthIndicator health = (HealthIndicator) new DeviceHealthContributor().getContributor("pool");
			assertEquals(Set.of("pool"), ((Map<?, ?>) health.health().getDetails().get("devices")).keySet());
			ISigner second = createDevice(demo, "pooled2").createApplication(ISigner.class.getName(), Args.create());
			pool.getPool().addApplication(second, "pooled2");

			List<IPrincipal> principals = new ArrayList<>();
			pool.listPrincipals(null).forEachRemaining(principals::add);
			assertEquals(2, principals.size());
			Set<Object> listed = new HashSet<>();
			for (IPrincipal principal : principals) {
				listed.add(((PoolPrincipal) principal).getX509PublicKeyCertificate());
			}
			ISigner firstSigner = first.createApplication(ISigner.class.getName(), Args.create());
			assertEquals(Set.of(firstSigner.getCertificatePath()[0], second.getCertificatePath()[0]), listed);

			ObjectCreationException refused = assertThrows(ObjectCreationException.class,
					() -> pool.createApplication(ISigner.class.getName(), Args.create()));
			assertTrue(refused.getMessage().contains("no signer available"), refused.getMessage());
			assertEquals(0, pool.getPool().getLicensedActiveEntryCount());

			// behind the check: the signer the factory wraps around an entry the pool hands out
			byte[] content = "pooled content".getBytes(StandardCharsets.UTF_8);
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(content);
			for (PoolEntry<ISecurityApplication> entry : pool.getPool().getEntries()) {
				PoolSigner<ISigner> signer = new PoolSigner(pool, entry);
				ISignatureData signature = signer
						.sign(ToBeSignedData.create(DigestTools.createDigest("SHA-256", hash)))
						.get(30, TimeUnit.SECONDS);
				PoolPrincipal principal = (PoolPrincipal) signer.getPrincipal();
				assertTrue(principals.contains(principal));
				Signature verifier = Signature.getInstance("SHA256withRSA");
				verifier.initVerify(principal.getX509PublicKeyCertificate().getPublicKey());
				verifier.update(content);
				assertTrue(verifier.verify(signature.getEncodedSignature()), entry.getLabel());
			}
		}
	}

}
