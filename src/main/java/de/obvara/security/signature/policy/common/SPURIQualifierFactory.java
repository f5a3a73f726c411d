/*
 * Builds an SPuri qualifier from configuration arguments; its only input is the "uri" argument.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates an {@link SPURIQualifier} from the argument "uri".
 */
public class SPURIQualifierFactory extends CommonFactory<ISPURIQualifier> {

	public static final String ARG_URI = "uri";

	@Override
	public ISPURIQualifier createInstance(IArgs args) throws ObjectCreationException {
		// A missing argument reads as null, which is rejected with ObjectCreationException rather
		// than creating a qualifier without a location.
		String uri = ArgTools.getString(args, ARG_URI, null);
		if (uri == null) {
			throw new ObjectCreationException("'" + ARG_URI + "' required");
		}
		return new SPURIQualifier(uri);
	}

	@Override
	public Class<?> getResultType() {
		return ISPURIQualifier.class;
	}
}
