package de.obvara.widget.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.lang.ICopyDeep;
import de.obvara.tools.message.IMessage;

/**
 * A text of a widget (e.g. its label) with an optional style ("bold", "italic", ...). The text is a
 * string or a message that is looked up when shown. A definition without style is primitive and is
 * written as a plain attribute.
 */
public class StyledTextDefinition implements IElementConfigurable, IElementSerializable, ICopyDeep<StyledTextDefinition> {

	/**
	 * The definition for a value: null stays null, a definition is taken as is, a message or other
	 * value becomes the text.
	 */
	static public StyledTextDefinition create(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof StyledTextDefinition) {
			return (StyledTextDefinition) value;
		}
		StyledTextDefinition result = new StyledTextDefinition();
		result.message = value instanceof IMessage ? value : String.valueOf(value);
		return result;
	}

	private Object message;

	private String style;

	public StyledTextDefinition() {
	}

	public StyledTextDefinition(String text) {
		this.message = text;
	}

	public void configure(IElement element) throws ConfigurationException {
		String text = element.attributeValue("text", null); //$NON-NLS-1$
		message = text != null ? text : element.getText();
		style = element.attributeValue("style", null); //$NON-NLS-1$
	}

	public StyledTextDefinition copyDeep() {
		StyledTextDefinition result = new StyledTextDefinition();
		result.message = message;
		result.style = style;
		return result;
	}

	/**
	 * The text, a message looked up now.
	 */
	public String getMessageString() {
		if (message instanceof IMessage) {
			return ((IMessage) message).getString();
		}
		return (String) message;
	}

	public String getStyle() {
		return style;
	}

	/**
	 * True when there is only text, no style.
	 */
	public boolean isPrimitive() {
		return style == null;
	}

	public void serialize(IElement element) {
		element.setAttributeValue("text", getMessageString()); //$NON-NLS-1$
		if (style != null) {
			element.setAttributeValue("style", style); //$NON-NLS-1$
		}
	}

	public void setStyle(String style) {
		this.style = style;
	}

	@Override
	public String toString() {
		return getMessageString();
	}
}
