/*
 * Creates static-mode signers. It forces mode "static" and device "default@ais" into the
 * arguments, resolves that device as an AIS device, and asks it to create an ISigner application
 * from the same arguments.
 */
package de.obvara.security.device.ais.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.ais.device.AisDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The signer factory creating signers in the "static" mode of the default AIS
 * device.
 *
 * @deprecated
 */
@Deprecated
public class AisStaticDigestSignerFactory extends
		AisAbstractDigestSignerFactory {

	public static final String ID = "de.obvara.stage.security.device.ais.signer.AisStaticDigestSignerFactory";

	public AisStaticDigestSignerFactory() {
		super();
	}

	@Override
	protected ISigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The caller's args are changed in place, so any mode or device values they held are
		// overwritten and stay overwritten after the call.
		args.put("mode", "static");
		args.put("device", "default@ais");
		IDevice device = DeviceTools.getDevice(args,
				"device", AisDeviceProvider.class);
		ISigner signer = (ISigner) device.createApplication(ISigner.class.getName(),
				args);
		return signer;
	}

}
