package de.obvara.cwt.font;

import de.obvara.cwt.freetype.Library;

/**
 * A font store that asks a provider of the platform (for example Fontconfig) for the system's
 * fonts.
 */
public interface IProviderBasedFontStore {

	/**
	 * Whether the provider is available on this platform.
	 */
	public boolean isSupported();

	/**
	 * Open the provider's fonts with library and register them in fontRegistry.
	 */
	public void load(Library library, IFontRegistry fontRegistry);

}
