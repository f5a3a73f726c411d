/*
 * Builds a sign-me signer from args: it resolves the device, requires a username, maps the
 * signature level id to a level and optionally creates a challenge signer, then wraps user and
 * level in a principal for the signer. A missing username or unknown level fails creation with
 * ObjectCreationException before any principal is made.
 */
package de.obvara.security.device.signme.app.signature;

import de.bdr.signme.api.v2.ECDSAChallengeSigner;
import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.device.signme.device.SignMeDevice;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.security.signme.common.ISignMeLevel;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

/**
 * Creates the sign-me signer of the user (or seal) "username" at the level "signatureLevel"
 * (default QES); a seal answers the service's challenges with "challengeSigner".
 */
public class SignMeSignerFactory extends CommonSignerFactory<SignMeDevice, SignMeSigner> {

	public static final String ARG_CHALLENGE_SIGNER = "challengeSigner";

	public static final String ARG_SIGNATURE_LEVEL = "signatureLevel";

	public static final String ARG_USERNAME = "username";

	@Override
	protected SignMeSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		SignMeDevice device = getDevice(args);
		// A username that trimToNull reduces to null, such as one of only spaces, fails with a
		// required-argument error.
		String username = StringTools.trimToNull(ArgTools.getString(args, ARG_USERNAME, null));
		if (username == null) {
			throw new ObjectCreationException(ExceptionTools.argumentRequired(ARG_USERNAME));
		}
		// Without the arg the QES level id is used; an id getSignatureLevel doesn't know yields
		// null and fails with that id in the error.
		String levelId = ArgTools.getString(args, ARG_SIGNATURE_LEVEL, SignMeTools.LEVEL_QES);
		ISignMeLevel level = SignMeTools.getSignatureLevel(levelId);
		if (level == null) {
			throw new ObjectCreationException(ExceptionTools.argumentInvalid(ARG_SIGNATURE_LEVEL, levelId, null));
		}
		// Optional; it may be null here and is passed to the signer as is.
		ECDSAChallengeSigner challengeSigner = InstanceSpec.getAsInstance(args, ARG_CHALLENGE_SIGNER,
				ECDSAChallengeSigner.class);
		// Each call creates a new principal for the user and level.
		return new SignMeSigner(device, new SignMePrincipal(device, username, level), challengeSigner);
	}

	@Override
	public Class<SignMeSigner> getResultType() {
		return SignMeSigner.class;
	}
}
