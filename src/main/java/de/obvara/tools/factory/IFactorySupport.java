package de.obvara.tools.factory;

/**
 * An object that knows the factory it was created by.
 */
public interface IFactorySupport<T> {

	public IFactory<T> getFactory();

}
