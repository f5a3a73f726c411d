package de.obvara.tools.factory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates objects of one kind from arguments. A factory is known by its id, for example in the
 * {@link Outlet}.
 */
public interface IFactory<T> {

	public T createInstance(IArgs args) throws ObjectCreationException;

	public String getId();

	/**
	 * The type of the objects created; {@link Outlet#lookupFactories(Class)} selects by it.
	 */
	public Class<?> getResultType();

}
