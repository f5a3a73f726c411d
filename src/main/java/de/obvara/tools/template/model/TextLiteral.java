package de.obvara.tools.template.model;

/**
 * Literal text in a template.
 */
public class TextLiteral implements ITextElement {

	private String text;

	public TextLiteral(String text) {
		super();
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toTemplate() {
		return text == null ? "" : text; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		// shown in lists: make white space visible
		return "\"" + toTemplate().replace("\n", "\\n") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
