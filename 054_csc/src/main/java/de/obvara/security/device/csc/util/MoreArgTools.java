package de.obvara.security.device.csc.util;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class MoreArgTools {

	/**
	 * Create a new instance of <em>clazz</em> from the argument entry (eventually multi-level) named
	 * <em>name</em> from the arguments object <em>args</em>.<br/>
	 * The conversion is carried out via {@link InstanceSpec} - so explore the different forms the
	 * argument entry can have over there.
	 * 
	 * @see InstanceSpec
	 */
	public static <T> T createInstance(IArgs args, String name, Class<T> clazz) throws ObjectCreationException {
		// The name may address a nested entry, so a multi-level path is resolved here.
		Object entry = ArgTools.getPath(args, name);
		// A missing entry is not an error; callers must handle a null result.
		if (entry == null) {
			return null;
		}
		// An entry that already has the requested type is returned as is, without going through an
		// instance spec.
		if (clazz.isInstance(entry)) {
			return clazz.cast(entry);
		}
		InstanceSpec<T> spec = InstanceSpec.toInstanceSpec(entry, clazz);
		// A null spec means the entry has no form that can be turned into the requested class.
		if (spec == null) {
			throw new ObjectCreationException(String.format("Do not know how to make a %s from argument %s", //$NON-NLS-1$
					clazz, name));
		}
		try {
			return spec.createInstance();
		} catch (RuntimeException | ObjectCreationException ex) {
			throw new ObjectCreationException(String.format("Failed to make a %s from argument %s", clazz, name), ex); //$NON-NLS-1$
		}
	}

	private MoreArgTools() {
		// utility objects are intentionally not instantiated
	}

}
