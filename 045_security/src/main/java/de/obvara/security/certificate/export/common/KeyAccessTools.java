package de.obvara.security.certificate.export.common;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.security.PrivateKey;

public class KeyAccessTools {

	/**
	 * The key argument is accepted in two forms: a PrivateKey, which is returned directly, or an
	 * IKeyAccess, which is asked for the key. An absent argument yields null, and any other value
	 * raises IllegalArgumentException.
	 */
	public static PrivateKey getPrivateKey(IArgs args, String argKey,
			String argKeyPassword) throws Exception {
		Object argKeyObj = args.get(argKey);
		if (argKeyObj == null) {
			return null;
		} else if (argKeyObj instanceof PrivateKey) {
			return (PrivateKey) argKeyObj;
		} else if (argKeyObj instanceof IKeyAccess) {
			// The password argument is read only for IKeyAccess and defaults to Secret.EMPTY.
			Secret password = ArgTools.getSecretHide(args, argKeyPassword,
					Secret.EMPTY);
			return ((IKeyAccess) argKeyObj).getKey(password);
		} else {
			throw new IllegalArgumentException("no private key");
		}
	}

}
