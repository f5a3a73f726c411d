package de.obvara.widget.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.lang.ICopyDeep;

/**
 * The icon of a widget: its descriptor (an icon name or URL) and optionally the colour it is drawn
 * in. A definition with only a descriptor is primitive and is written as a plain attribute.
 */
public class IconDefinition implements IElementConfigurable, IElementSerializable, ICopyDeep<IconDefinition> {

	private String descriptor;

	private String color;

	public IconDefinition() {
	}

	public IconDefinition(String descriptor) {
		this.descriptor = descriptor;
	}

	public void configure(IElement element) throws ConfigurationException {
		descriptor = element.attributeValue("descriptor", element.getText()); //$NON-NLS-1$
		color = element.attributeValue("color", null); //$NON-NLS-1$
	}

	public IconDefinition copyDeep() {
		IconDefinition result = new IconDefinition(descriptor);
		result.color = color;
		return result;
	}

	public String getColor() {
		return color;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public boolean isPrimitive() {
		return color == null;
	}

	public void serialize(IElement element) {
		element.setAttributeValue("descriptor", descriptor); //$NON-NLS-1$
		if (color != null) {
			element.setAttributeValue("color", color); //$NON-NLS-1$
		}
	}

	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public String toString() {
		return descriptor;
	}
}
