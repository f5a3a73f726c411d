/*
 * Adapts an IFunctor to the IMethodHandler contract. Each invoke wraps receiver and arguments in a
 * new FunctorCall, performs the functor and returns its result.
 */
package de.obvara.tools.functor;

import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;

/**
 * An {@link IMethodHandler} performing an {@link IFunctor} with the receiver and arguments of
 * the method call.
 */
public class FunctorMethodHandler implements IMethodHandler {

	static public FunctorMethodHandler create(IFunctor<?> functor) {
		return new FunctorMethodHandler(functor);
	}

	private final IFunctor<?> functor;

	protected FunctorMethodHandler(IFunctor<?> functor) {
		super();
		this.functor = functor;
	}

	public IFunctor<?> getFunctor() {
		return functor;
	}

	@Override
	public Object invoke(Object receiver, IArgs args) throws MethodException {
		try {
			return functor.perform(new FunctorCall(receiver, args));
		} catch (FunctorException e) {
			throw new MethodExecutionException(String.valueOf(functor), e);
		}
	}
}
