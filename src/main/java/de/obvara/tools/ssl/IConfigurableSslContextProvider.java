package de.obvara.tools.ssl;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * An {@link ISslContextProvider} whose settings can be changed; the process wide one is
 * {@link SslContextProvider#get()}.
 */
@ServiceImplementation(ConfigurableSslContextProvider.class)
public interface IConfigurableSslContextProvider extends ISslContextProvider {

	/**
	 * A new provider with the settings of this one, to be changed without changing this one.
	 */
	public IConfigurableSslContextProvider createProvider();

	/**
	 * Sets where the contexts get their key managers from; null gives contexts without own keys.
	 */
	public void setKeyManagerProvider(IKeyManagerProvider keyManagerProvider);

}
