package de.obvara.claptz;

import de.obvara.tools.infoset.IElement;

/**
 * An extension an instrument (plug-in) contributes to an extension point: the point's id, the
 * extension's configuration element (its children are the contributed items) and the provider
 * whose class loader loads the classes the items name.
 */
public interface IExtension {

	/**
	 * The configuration element of the extension.
	 */
	public IElement getElement();

	/**
	 * The id of the instrument that contributes the extension.
	 */
	public String getInstrumentId();

	/**
	 * The id of the extension point.
	 */
	public String getPoint();

	/**
	 * The class loader of the contributing instrument (as context for
	 * {@link de.obvara.tools.infoset.ElementTools#createObject(IElement, Class, Object)}).
	 */
	public ClassLoader getProvider();

}
