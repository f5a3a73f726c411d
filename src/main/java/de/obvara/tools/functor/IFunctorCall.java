package de.obvara.tools.functor;

/**
 * The call of a functor: the receiver ("this") and the arguments.
 */
public interface IFunctorCall {

	public IArgs getArgs();

	public Object getReceiver();
}
