/*
 * A signer factory that delegates signer creation to a demo device. It takes the device from the
 * "device" entry of the args, restricted to DemoDeviceProvider devices, and asks it for an ISigner
 * application with the same args. The supported hash algorithms are those DemoSigner declares, and
 * PKCS#1 is always reported as supported.
 */
package de.obvara.security.device.demo.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.demo.app.DemoSigner;
import de.obvara.security.device.demo.device.DemoDeviceProvider;
import de.obvara.security.device.processor.CommonSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * Wrapping factory assisting in creating a demo signer
 * 
 */
public class DemoDigestSignerFactory extends CommonSignerFactory<ISigner> {

	public DemoDigestSignerFactory() {
		super();
	}

	@Override
	protected ISigner basicCreateInstance(final IArgs args) throws ObjectCreationException {
		IDevice device = DeviceTools.getDevice(args, "device",
				DemoDeviceProvider.class);
		ISigner signer = (ISigner) device.createApplication(ISigner.class.getName(), args);
		return signer;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return DemoSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean supportsPkcs1() {
		return true;
	}

}
