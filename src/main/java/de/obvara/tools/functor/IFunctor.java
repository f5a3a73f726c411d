package de.obvara.tools.functor;

/**
 * A function performed on an {@link IFunctorCall} (receiver and arguments).
 */
public interface IFunctor<R> {

	public R perform(IFunctorCall call) throws FunctorException;
}
