package de.obvara.tools.factory;

import java.util.List;

/**
 * A factory that keeps track of the running instances it created and of the active one.
 */
public interface IBookkeepingFactory<T> extends IFactory<T> {

	public T getActive();

	public List<T> getInstances();

}
