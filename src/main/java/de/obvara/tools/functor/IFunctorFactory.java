package de.obvara.tools.functor;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates {@link IFunctor} instances.
 */
public interface IFunctorFactory {

	/**
	 * Create a functor; the meaning of <code>args</code> depends on the factory (for example the
	 * source of a code exit, or a constant).
	 */
	public IFunctor createFunctor(Object... args) throws ObjectCreationException;
}
