/*
 * Builds Gears signers for the common signer factory. It first resolves the "device" argument to a
 * Gears device. If that fails, it falls back to the default Gears device. In that case, a
 * "name@gears" device string is turned into a presets id under "presets", so args is modified
 * before the device creates the signer application.
 */
package de.obvara.security.device.gears.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.gears.app.signature.GearsSigner;
import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.security.device.processor.CommonSignerFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.Collection;
import java.util.Optional;

public class GearsDigestSignerFactory extends CommonSignerFactory<ISigner> {

	/**
	 * Returns empty for a null or empty string. "foo@gears" splits into ["foo","gears"] and looks
	 * up presets "foo". "a@b@gears", "foo@other" or "foo@" (split drops the trailing empty token)
	 * throw IllegalArgumentException.
	 */
	private static Optional<GearsSignerPresets> extractPresetsFromDevice(IArgs args) {
		String deviceString = ArgTools.getString(args, "device", null);
		Optional<GearsSignerPresets> presetsOptional;
		if (StringTools.isEmpty(deviceString)) {
			presetsOptional = Optional.empty();
		} else {
			String[] tokens = deviceString.split("@");
			if (tokens.length != 2) {
				throw new IllegalArgumentException("invalid device");
			}
			if (!"gears".equals(tokens[1])) {
				throw new IllegalArgumentException("invalid device");
			}
			presetsOptional = GearsSignerPresets.lookupPresets(tokens[0]);
		}
		return presetsOptional;
	}

	@Override
	protected GearsSigner basicCreateInstance(IArgs args) throws ObjectCreationException {
		IDevice device;
		try {
			device = DeviceTools.getDevice(args, "device", GearsDeviceProvider.class);
		} catch (ObjectCreationException e) {
			device = DeviceTools.getDefaultDevice(GearsDeviceProvider.class);
			Optional<GearsSignerPresets> presetsDevice = extractPresetsFromDevice(args);
			if (presetsDevice.isPresent()) {
				args.put("presets", presetsDevice.get().getId());
			}
		}

		// The cast throws ClassCastException if the device returns a different application type.
		return (GearsSigner) device.createApplication(ISigner.class.getName(), args);
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return GearsSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	public boolean supportsPkcs1() {
		return true;
	}

}
