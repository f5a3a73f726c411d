package de.obvara.tools.template.model;

/**
 * A node of a variable set: a variable or a group. A node created with a parent container adds
 * itself to it.
 * <p>
 * The label is the one set, else the text the package's messages hold for the id (the id if
 * there is none).
 */
public abstract class TextVariableNode {

	private final String id;

	private String label;

	private final IVariableNodeContainer parent;

	protected TextVariableNode(IVariableNodeContainer parent, String id) {
		super();
		this.parent = parent;
		this.id = id;
		if (parent != null) {
			parent.addNode(this);
		}
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		if (label != null) {
			return label;
		}
		return id == null ? "" : PACKAGE.Messages.getString(id); //$NON-NLS-1$
	}

	public IVariableNodeContainer getParent() {
		return parent;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
