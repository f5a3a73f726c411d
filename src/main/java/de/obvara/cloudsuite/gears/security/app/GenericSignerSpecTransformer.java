package de.obvara.cloudsuite.gears.security.app;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Decorates the instance spec of the signer a signer flow creates: the configured default
 * arguments are put under the request's arguments (the request wins), on a copy, so the
 * request's args are not changed.
 */
public class GenericSignerSpecTransformer {

	private IArgs defaults;

	/**
	 * The spec with the same factory and the merged arguments.
	 */
	public InstanceSpec<?> decorate(InstanceSpec<?> spec) throws ObjectCreationException {
		if (spec == null) {
			throw new ObjectCreationException("signer spec required");
		}
		IArgs args = defaults == null ? Args.create() : defaults.copy();
		if (spec.getArgs() != null) {
			ArgTools.putAllDeep(args, spec.getArgs());
		}
		return InstanceSpec.createFromFactory(Object.class, spec.getFactory(), args);
	}

	public IArgs getDefaults() {
		return defaults;
	}

	public void setDefaults(IArgs defaults) {
		this.defaults = defaults;
	}

}
