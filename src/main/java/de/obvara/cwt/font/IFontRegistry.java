package de.obvara.cwt.font;

/**
 * Where font stores put the fonts they find.
 */
public interface IFontRegistry {

	/**
	 * Add font to the registry.
	 */
	public void registerFont(IFont font);

}
