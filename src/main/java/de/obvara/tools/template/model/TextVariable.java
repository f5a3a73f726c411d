package de.obvara.tools.template.model;

/**
 * A variable in a template, written "${variable}".
 * <p>
 * A variable of a variable set (created with its parent) is fixed; a free one (created with just
 * the variable) may be edited, and its label is the variable itself.
 */
public class TextVariable extends TextVariableNode implements ITextElement {

	static final String TAG_START = "${"; //$NON-NLS-1$

	static final String TAG_END = "}"; //$NON-NLS-1$

	private String variable;

	public TextVariable(IVariableNodeContainer parent, String id) {
		super(parent, id);
		this.variable = id;
	}

	/**
	 * A free variable.
	 */
	public TextVariable(String variable) {
		super(null, null);
		this.variable = variable;
	}

	@Override
	public String getLabel() {
		return getId() == null ? toTemplate() : super.getLabel();
	}

	public String getVariable() {
		return variable;
	}

	@Override
	public boolean isEditable() {
		return getParent() == null;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	@Override
	public String toTemplate() {
		return TAG_START + (variable == null ? "" : variable) + TAG_END; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
