package de.obvara.tools.infoset;

import de.obvara.tools.component.ConfigurationException;

/**
 * An object that can be configured from an {@link IElement}.
 */
public interface IElementConfigurable {

	public void configure(IElement element) throws ConfigurationException;
}
