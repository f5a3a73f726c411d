package de.obvara.security.app.signature;

import de.obvara.aaa.authorization.api.AuthorizationStrategy;
import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.aaa.resource.SimpleOperation;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.processor.ISignerPreprocessor;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SignerTools {

	/**
	 * Check that the current caller may sign with <code>device</code> (operation "sign" on the
	 * resource "Device" named by the device id).
	 * 
	 * @throws SecurityException
	 *             if the access is not granted
	 */
	public static void checkAccess(IDevice<?> device) {
		SimpleObjectResource object = SimpleObjectResource.createFromString("Device", device.getId());
		AuthorizationStrategy.get().checkAccess(object, SimpleOperation.parse("sign"));
	}

	public static ISigner getSigner(IArgs args, String key)
			throws ObjectCreationException {
		return getSigner(InstanceSpec.get(args, key, ISigner.class, null));
	}

	public static ISigner getSigner(InstanceSpec<ISigner> spec)
			throws ObjectCreationException {
		ISigner signer = null;
		try {
			// A missing spec yields null rather than an error.
			if (spec == null) {
				return null;
			}
			signer = spec.createInstance();
			if (signer != null) {
				signer.authenticate();
			}
			return signer;
		} catch (Exception e) {
			// A signer that was created but failed to authenticate is disposed before the failure
			// is rethrown, so callers never get a half-initialized signer; every failure surfaces
			// as an ObjectCreationException.
			if (signer != null) {
				signer.dispose();
			}
			throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
		}
	}

	/**
	 * Create the signer of spec without authenticating it (the caller authenticates when it
	 * needs to); <code>null</code> if spec is <code>null</code>.
	 */
	public static ISigner getSignerRaw(InstanceSpec<ISigner> spec)
			throws ObjectCreationException {
		return spec == null ? null : spec.createInstance();
	}

	public static IFactory[] lookupPreprocessorFactories() {
		return Outlet.get().lookupFactories(ISignerPreprocessor.class);
	}

}
