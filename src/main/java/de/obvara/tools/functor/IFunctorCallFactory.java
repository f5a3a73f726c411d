package de.obvara.tools.functor;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the {@link IFunctorCall} for performing a functor on a receiver.
 */
public interface IFunctorCallFactory {

	public IFunctorCall createFunctorCall(IFunctor functor, Object receiver, IArgs args)
			throws ObjectCreationException;
}
