package de.obvara.tools.reflect;

import de.obvara.tools.functor.IArgs;

/**
 * An object that answers method calls by name.
 */
public interface IInvocationSupport {

	public Object invoke(String name, IArgs args) throws MethodException;

}
