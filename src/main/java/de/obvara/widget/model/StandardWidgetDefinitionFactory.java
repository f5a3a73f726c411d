/*
 * Builds each child definition as a new WidgetDefinition that points back to this factory,
 * configures it from the element, and only then adds it to the parent, if one is given.
 */
package de.obvara.widget.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates child definitions as {@link WidgetDefinition}s with this factory.
 */
public class StandardWidgetDefinitionFactory implements IWidgetDefinitionFactory {

	public IWidgetDefinition createWidgetDefinition(IWidgetDefinition parent, IElement element) throws ObjectCreationException {
		WidgetDefinition result = new WidgetDefinition();
		result.setFactory(this);
		try {
			result.configure(element);
		} catch (ConfigurationException e) {
			// A configuration failure leaves the method through this wrapped exception before the
			// parent is touched, so a half-configured definition is never added.
			throw new ObjectCreationException(e);
		}
		if (parent != null) {
			parent.addWidgetDefinition(result);
		}
		return result;
	}
}
