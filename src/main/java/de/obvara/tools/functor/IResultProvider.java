package de.obvara.tools.functor;

/**
 * An object that provides a result once it has done its work.
 */
public interface IResultProvider<R> {

	public R getResult() throws FunctorException;
}
