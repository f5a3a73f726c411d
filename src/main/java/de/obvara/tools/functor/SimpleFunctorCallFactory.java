package de.obvara.tools.functor;

/**
 * An {@link IFunctorCallFactory} creating a plain {@link FunctorCall}.
 */
public class SimpleFunctorCallFactory implements IFunctorCallFactory {

	@Override
	public IFunctorCall createFunctorCall(IFunctor functor, Object receiver, IArgs args) {
		return new FunctorCall(receiver, args);
	}
}
