package de.obvara.tools.dom;

import org.w3c.dom.Element;

/**
 * An object that can be configured from a W3C DOM element.
 */
public interface IElementConfigurable {

	public void configure(Element element) throws ElementConfigurationException;
}
