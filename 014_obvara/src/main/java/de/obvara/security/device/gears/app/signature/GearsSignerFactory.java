/*
 * Builds a GearsSigner for a GearsDevice and copies the remote request settings from the creation
 * args onto it. Presets selected by the "presets" arg are merged into args before any value is
 * read, so preset values fill only the keys the caller left out.
 */
package de.obvara.security.device.gears.app.signature;

import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class GearsSignerFactory extends CommonSignerFactory<GearsDevice, GearsSigner> {

	@Override
	protected GearsSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		return new GearsSigner((GearsDevice) getDevice(args));
	}

	@Override
	protected void basicInitApp(GearsSigner app, IArgs args) throws ObjectCreationException {
		super.basicInitApp(app, args);

		// apply optional presets (from bean container)
		Optional<GearsSignerPresets> presetsOptional = GearsSignerPresets.getPresets(args);
		// Merging changes args in place and adds only absent keys, so it has to run before the
		// reads below.
		presetsOptional.ifPresent(presets -> presets.merge(args));

		app.setRemoteLabel(ArgTools.getString(args, GearsSigner.ARG_REMOTE_LABEL, null));
		// Missing args, options and variables become empty Args, while a missing label or
		// configuration stays null.
		app.setRemoteArgs(ArgTools.getArgs(args, GearsSigner.ARG_REMOTE_ARGS, Args.create()));
		app.setRemoteOptions(ArgTools.getArgs(args, GearsSigner.ARG_REMOTE_OPTIONS, Args.create()));
		app.setRemoteVariables(ArgTools.getArgs(args, GearsSigner.ARG_REMOTE_VARIABLES, Args.create()));
		app.setRemoteConfiguration(ArgTools.getObject(args, GearsSigner.ARG_REMOTE_CONFIGURATION, null));

		List<String> supportedAlgorithmNames = ArgTools.getList(args, "supportedHashAlgorithms",
				Collections.emptyList());
		if (supportedAlgorithmNames != null) {
			app.setSupportedHashAlgorithmNames(List.copyOf(supportedAlgorithmNames));
		}
		// Stored as given; the signer later ignores, with a warning, any name outside its
		// supported digest list.
		app.setPreferredHashAlgorithmName(ArgTools.getString(args, "preferredHashAlgorithm", null));
		
	}

	public Class<GearsSigner> getResultType() {
		return GearsSigner.class;
	}
}
