package de.obvara.document.undo;

/**
 * The base of undo actions: a source (what the action belongs to) and a label.
 */
abstract public class UndoAction implements IUndoAction {

	private final Object source;

	private String label;

	protected UndoAction(Object source) {
		this.source = source;
	}

	public String getLabel() {
		return label;
	}

	public Object getSource() {
		return source;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label == null ? super.toString() : label;
	}
}
