package de.obvara.widget.model;

import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the child widget definitions of a definition from their configuration elements.
 */
public interface IWidgetDefinitionFactory {

	/**
	 * Creates the definition configured by the element and adds it to the parent.
	 */
	public IWidgetDefinition createWidgetDefinition(IWidgetDefinition parent, IElement element) throws ObjectCreationException;
}
