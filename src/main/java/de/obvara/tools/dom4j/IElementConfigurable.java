package de.obvara.tools.dom4j;

import org.dom4j.Element;

/**
 * An object that can be configured from a dom4j element.
 */
public interface IElementConfigurable {

	public void configure(Element element) throws ElementConfigurationException;
}
