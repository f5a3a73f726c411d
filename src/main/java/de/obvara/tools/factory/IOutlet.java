package de.obvara.tools.factory;

/**
 * A registry of factories, looked up by id or by the type they create.
 */
public interface IOutlet {

	public void clear();

	@SuppressWarnings("rawtypes")
	public IFactory[] lookupFactories(Class<?> type);

	@SuppressWarnings("rawtypes")
	public IFactory lookupFactory(String id);

	public void registerFactory(IFactory<?> factory);

	public void registerFactory(String id, IFactory<?> factory);

	public void unregisterFactory(String id);

}
