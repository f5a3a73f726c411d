package de.obvara.tools.functor;

/**
 * A function over a plain argument list.
 */
public interface IBaseFunctor<R> {

	public R perform(Object... args) throws FunctorException;
}
