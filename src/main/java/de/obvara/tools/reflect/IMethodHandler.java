package de.obvara.tools.reflect;

import de.obvara.tools.functor.IArgs;

/**
 * Handles a method call on behalf of a receiver.
 */
public interface IMethodHandler {

	public Object invoke(Object receiver, IArgs args) throws MethodException;

}
