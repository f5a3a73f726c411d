package de.obvara.security.app.decryption;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DecryptorTools {
	/**
	 * Return the {@link IDecryptor} identified by <code>args</code> and
	 * <code>name</code>.
	 * 
	 * @param args
	 *            The arg object to resolve the appropriate {@link IDecryptor}
	 *            from, as resolved for {@link #getDecryptor(InstanceSpec)}
	 * @param name
	 *            The name to be used with the arg
	 * 
	 * @return The authenticated {@link IDecryptor} identified by
	 *         <code>args</code> and <code>name</code>.
	 * @throws ObjectCreationException
	 *             If the {@link IDecryptor} could not be found, or if an error
	 *             occurred at {@link IDecryptor} instanciation.
	 */
	static public IDecryptor getDecryptor(IArgs args, String name)
			throws ObjectCreationException {
		InstanceSpec<IDecryptor> spec = InstanceSpec.get(args, name,
				IDecryptor.class, null);
		return getDecryptor(spec);
	}

	static public IDecryptor getDecryptor(InstanceSpec<IDecryptor> spec)
			throws ObjectCreationException {
		IDecryptor app = null;
		try {
			app = spec.createInstance();
			// createInstance may yield null. In that case null is returned without authentication
			// instead of an exception being thrown.
			if (app != null) {
				app.authenticate();
			}
			return app;
		} catch (Exception e) {
			// An instance that fails during authentication is disposed before the exception is
			// rethrown, so the caller never receives it.
			if (app != null) {
				app.dispose();
			}
			// Any exception, including a RuntimeException, is rethrown as an
			// ObjectCreationException.
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

}
