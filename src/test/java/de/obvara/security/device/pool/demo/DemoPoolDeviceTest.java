package de.obvara.security.device.pool.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoDeviceProvider;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.device.PoolPrincipal;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The demo pool as a bean file declares it (DemoPoolDeviceFactoryBean): the context's start
 * starts the pool, which opens a signer of the demo device; the pool device lists its certificate.
 * Handing out a pooled signer is licensed (active entries of product "pool"), so without a licence
 * the pool refuses.
 */
class DemoPoolDeviceTest {

	@Test
	void poolOpensTheDemoSignerAndRefusesUnlicensedUse() throws Exception {
		DeviceProviderRegistry.get().clear();
		DemoDeviceProvider demo = new DemoDeviceProvider();
		demo.init();
		IArgs deviceArgs = Args.create();
		deviceArgs.put("id", "pooled");
		DemoDevice device = demo.createInstance(deviceArgs);

		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			context.registerBean("pool", DemoPoolDeviceFactoryBean.class, bean -> bean.getPropertyValues().add("id", "pool"));
			context.refresh();
			PoolDevice pool = context.getBean(PoolDevice.class);
			assertEquals(1, pool.getPool().getEntryCount());
			List<IPrincipal> principals = new ArrayList<>();
			pool.listPrincipals(null).forEachRemaining(principals::add);
			assertEquals(1, principals.size());
			ISigner demoSigner = device.createApplication(ISigner.class.getName(), Args.create());
			assertEquals(demoSigner.getCertificatePath()[0], ((PoolPrincipal) principals.get(0)).getX509PublicKeyCertificate());

			ObjectCreationException refused = assertThrows(ObjectCreationException.class,
					() -> pool.createApplication(ISigner.class.getName(), Args.create()));
			assertTrue(refused.getMessage().contains("no signer available"), refused.getMessage());
			assertEquals(0, pool.getPool().getLicensedActiveEntryCount());
		}
	}

}
